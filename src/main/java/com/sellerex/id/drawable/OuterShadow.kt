package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * The blurred shadow DropShadowDrawable draws behind a view. Its bounds are the view's grown by half
 * the blur on each shadowed side; the shape says which ends of a list of cards are rounded and
 * shadowed.
 */
internal object OuterShadow {

    enum class Shape {
        FULL,
        TOP,
        MIDDLE,
        BOTTOM
    }

    fun getDrawable(resources: Resources, color: Int, blur: Float, cornerRadius: Float, shape: Shape): Drawable? {
        if (blur <= 0f) return null
        return OuterShadowDrawable(color, blur, cornerRadius, shape)
    }

    private class OuterShadowDrawable(
        color: Int,
        private val blur: Float,
        private val cornerRadius: Float,
        private val shape: Shape
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            maskFilter = BlurMaskFilter(blur / 2, BlurMaskFilter.Blur.NORMAL)
        }
        private val path = Path()

        override fun draw(canvas: Canvas) {
            val roundTop = shape == Shape.FULL || shape == Shape.TOP
            val roundBottom = shape == Shape.FULL || shape == Shape.BOTTOM
            // Open ends run past the bounds, so the shadow joins the next card without a gap.
            val rect = RectF(
                bounds.left + blur / 2,
                if (roundTop) bounds.top + blur / 2 else bounds.top - blur,
                bounds.right - blur / 2,
                if (roundBottom) bounds.bottom - blur / 2 else bounds.bottom + blur
            )
            val top = if (roundTop) cornerRadius else 0f
            val bottom = if (roundBottom) cornerRadius else 0f
            path.reset()
            path.addRoundRect(rect, floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom), Path.Direction.CW)
            canvas.save()
            canvas.clipRect(bounds)
            canvas.drawPath(path, paint)
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
