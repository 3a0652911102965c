/*
 * Draws a text run as up to three layers with one paint: an offset, optionally blurred shadow, a
 * stroked outline, then the normal fill on top. The run is widened by dx on each side and every
 * layer is shifted right by dx, so the outline stays within the reported width.
 */
package com.sellerex.id.view

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil

class OutlineAndShadowSpan(
        private val outlineColor: Int,
        outlineWidth: Float,
        private val shadowColor: Int,
        shadowRadius: Float,
        private val shadowDx: Float,
        private val shadowDy: Float
) : ReplacementSpan() {

    // Outline
    private val drawOutline = outlineWidth > 0

    /**
     * The stroke is centred on the glyph edge and the later fill hides its inner half, so doubling
     * leaves the requested width outside the glyph; a width of 3 becomes a stroke of 6.
     */
    private val outlineWidth: Float = if (outlineWidth > 0) outlineWidth * 2 else 0f
    /**
     * Horizontal padding on each side is half the stroke rounded up: a width of 2.5 gives a stroke
     * of 5 and a dx of 3.
     */
    private val dx: Int = ceil(0.5f * this.outlineWidth).toInt()

    // Shadow
    private val drawShadow =
        shadowRadius > 0 || shadowDx > 0 || shadowDy > 0
    private val shadowMaskFilter =
        if (shadowRadius > 0) BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL) else null

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Copies the paint's metrics so the line keeps the height of the unreplaced text.
        if (fm != null) {
            paint.fontMetricsInt?.apply {
                fm.bottom = bottom
                fm.top = top
                fm.ascent = ascent
                fm.descent = descent
                fm.leading = leading
            }
        }
        return paint.measureText(text, start, end).toInt() + 2 * dx
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Kept so the fill uses the text's own color.
        val color = paint.color

        // Draw shadow first
        if (drawShadow) {
            paint.maskFilter = shadowMaskFilter
            paint.color = shadowColor
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = outlineWidth
            canvas.drawText(text, start, end, x + dx + shadowDx, y.toFloat() + shadowDy, paint)
            // Cleared so the outline and fill are not blurred.
            paint.maskFilter = null
        }

        // Draw outline
        if (drawOutline) {
            paint.color = outlineColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = outlineWidth
            canvas.drawText(text, start, end, x + dx, y.toFloat(), paint)
        }

        // Draw fill
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawText(text, start, end, x + dx, y.toFloat(), paint)
    }

}
