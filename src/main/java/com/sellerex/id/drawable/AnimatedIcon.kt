package com.sellerex.id.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

/**
 * One icon of the head's icon rain. It travels along x of the rotated canvas, at row y, from
 * startPosition to endPosition in duration milliseconds; progressDiff starts it part of the way.
 */
internal class AnimatedIcon(
    private val icon: Bitmap,
    isLarge: Boolean,
    private val shadow: Bitmap,
    val size: Float,
    private val scale: Float,
    private val startPosition: Float,
    private val endPosition: Float,
    private val y: Float,
    private val duration: Long,
    progressDiff: Float
) {
    val isSmall = !isLarge

    private var elapsed = (duration * progressDiff).toLong()

    val isFinished: Boolean
        get() = elapsed >= duration

    private val x: Float
        get() = startPosition + (endPosition - startPosition) * elapsed / duration

    fun advance(timeDiff: Long) {
        elapsed += timeDiff
    }

    fun iconBitmap(): Bitmap = icon

    fun shadowBitmap(): Bitmap = shadow

    fun iconRect(canvas: Canvas, outRect: RectF): RectF = rect(icon, outRect)

    fun shadowRect(canvas: Canvas, outRect: RectF): RectF = rect(shadow, outRect)

    // Centred on the icon's position, at the bitmap's size times the icon scale
    private fun rect(bitmap: Bitmap, outRect: RectF): RectF {
        val halfWidth = bitmap.width * scale / 2
        val halfHeight = bitmap.height * scale / 2
        outRect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
        return outRect
    }
}
