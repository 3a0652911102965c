/*
 * Draws an image span centered vertically on its line rather than sitting on the baseline. getSize
 * sets the font metrics the layout reads so the line fits the drawable around the text's middle,
 * and draw shifts the canvas to center it.
 */
package com.sellerex.id.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

internal class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()

        val bufferSpace = bottom - drawable.bounds.bottom
        val lineSpace = bottom - top
        val totalSpace = lineSpace - drawable.bounds.height()
        // Example: top 0, bottom 40, a drawable 20 tall with bottom 20 gives buffer 20, total 20,
        // and offset 10, so it spans 10 to 30.
        canvas.translate(x, (bufferSpace - totalSpace / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val d = drawable
        val bounds = d.bounds
        if (fm != null) {
            val pfm = paint.fontMetricsInt
            val drawableHeight = drawable.bounds.height()
            val descent = pfm.descent
            val ascent = pfm.ascent
            // Ascent is negative, so this midpoint lies above the baseline.
            val textHalfHeight = (descent + ascent) / 2
            val drawableHalfHeight = drawableHeight / 2
            fm.top = textHalfHeight - drawableHalfHeight
            fm.bottom = textHalfHeight + drawableHalfHeight
            fm.ascent = Math.max(ascent, fm.top)
            fm.descent = Math.min(pfm.descent, fm.bottom)
        }
        return bounds.right
    }
}
