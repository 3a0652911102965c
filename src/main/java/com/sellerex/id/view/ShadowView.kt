package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The oval shadow at the foot of a ProgressBarIcon.
 */
internal class ShadowView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33000000 }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        // The shadow's height is the 30 design units of the 110 unit tall icon.
        val shadowHeight = height * 30f / 110f
        oval.set(0f, height - shadowHeight, width.toFloat(), height.toFloat())
        canvas.drawOval(oval, paint)
    }
}
