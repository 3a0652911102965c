/*
 * getDrawable returns an InnerShadowDrawable. Its draw fills the rounded shape, builds a frame
 * between a large outer rectangle and an offset copy of the shape, then paints that frame blurred
 * and clipped to the shape. setAlpha and setColorFilter change only the fill paint; the shadow
 * keeps the opacity given at construction.
 */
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
 * A rounded fill of one color whose inside edge is shaded by a blurred black shadow, offset by
 * (offsetX, offsetY). The blur needs a software layer (innerShadowLayerType).
 */
internal object InnerShadow {

    fun getDrawable(resources: Resources, color: Int, offsetX: Float, offsetY: Float, blur: Float, opacity: Float, cornerRadius: Float): Drawable =
        InnerShadowDrawable(color, offsetX, offsetY, blur, opacity, cornerRadius)

    private class InnerShadowDrawable(
        color: Int,
        private val offsetX: Float,
        private val offsetY: Float,
        private val blur: Float,
        opacity: Float,
        private val cornerRadius: Float
    ) : Drawable() {
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // opacity is a fraction of full black, so 0.5 gives alpha 127.
            this.color = android.graphics.Color.argb((opacity * 255).toInt(), 0, 0, 0)
            // A blur of zero or less sets no mask filter, so the frame is drawn hard-edged.
            if (blur > 0) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        }
        private val path = Path()
        private val shadowPath = Path()

        override fun draw(canvas: Canvas) {
            val rect = RectF(bounds)
            path.reset()
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.drawPath(path, fillPaint)

            // A frame around the shifted shape, blurred and clipped to the shape, shades its edge.
            val margin = blur * 2 + Math.abs(offsetX) + Math.abs(offsetY)
            shadowPath.reset()
            // EVEN_ODD turns the area inside the shifted shape into a hole, so only the frame
            // around it is filled.
            shadowPath.fillType = Path.FillType.EVEN_ODD
            // The outer rectangle reaches margin past the bounds, which is twice the blur plus
            // both offsets. With blur 4 and offsets (0, 2) the margin is 10, so the blurred frame
            // still covers every edge.
            shadowPath.addRect(rect.left - margin, rect.top - margin, rect.right + margin, rect.bottom + margin, Path.Direction.CW)
            val shifted = RectF(rect).apply { offset(offsetX, offsetY) }
            shadowPath.addRoundRect(shifted, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.save()
            // Clipping to the fill path keeps the shadow inside the shape, and restore drops the
            // clip afterwards.
            canvas.clipPath(path)
            canvas.drawPath(shadowPath, shadowPaint)
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            fillPaint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            fillPaint.colorFilter = colorFilter
            invalidateSelf()
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
