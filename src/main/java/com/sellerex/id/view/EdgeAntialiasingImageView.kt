/*
 * Draws a bitmap through a BitmapShader on an anti-aliased, filtering paint, instead of using
 * ImageView's own drawing. setImageDrawable builds a clamped shader only for a BitmapDrawable.
 * onDraw then scales it with a reused matrix into a rectangle inset 1dp on each side. Any other
 * drawable draws nothing, because onDraw returns early and never calls super.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sellerex.id.util.dp

class EdgeAntialiasingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var shader: BitmapShader? = null
    private val shaderMatrix = Matrix()

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Null or non-bitmap drawables leave shader null, which makes onDraw return early.
        shader = (drawable as? BitmapDrawable)?.run {
            BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val bitmapDrawable = drawable as? BitmapDrawable ?: return
        val shader = shader ?: return

        // Leave a 1dp inset on each side so the anti-aliased edges are not clipped
        val w = width - 2.dp
        val h = height - 2.dp

        val wf = w.toFloat()
        val hf = h.toFloat()

        val bitmap = bitmapDrawable.bitmap
        // The matrix is reused across draws, so it must be cleared before the new scale is set.
        shaderMatrix.reset()

        // A landscape bitmap is scaled to the height and centred horizontally. For a 200x100
        // bitmap in w=100, h=60, scale is 0.6 and the scaled width is 120, so dx is -10 and 10px
        // is cut from each side. Square and portrait bitmaps are scaled to the width and centred
        // vertically.
        if (bitmap.width > bitmap.height) {
            val scale = hf / bitmap.height
            shaderMatrix.setScale(scale, scale)

            val dx = (wf - scale * bitmap.width) * 0.5f
            shaderMatrix.postTranslate(dx, 0f)
        } else {
            val scale = wf / bitmap.width
            shaderMatrix.setScale(scale, scale)

            val dy = (hf - scale * bitmap.height) * 0.5f
            shaderMatrix.postTranslate(0f, dy)
        }

        // Where the scaled bitmap is smaller than the rectangle, CLAMP repeats its edge pixels.
        shader.setLocalMatrix(shaderMatrix)
        paint.shader = shader

        // Shifts the drawing into the 1dp inset, and restore undoes the shift.
        canvas?.save()
        canvas?.translate(1.dp.toFloat(), 1.dp.toFloat())
        canvas?.drawRect(0f, 0f, wf, hf, paint)
        canvas?.restore()
    }
}
