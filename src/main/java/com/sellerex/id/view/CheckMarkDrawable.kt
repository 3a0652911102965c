/*
 * Draws a stroked check mark whose colour follows a disable-aware colour state list. It can
 * animate in by drawing its two strokes in turn, or animate out by fading. Three alphas multiply
 * into the paint colour: the state colour's own alpha, the alpha set by the host, and a fade alpha
 * driven by setChecked. setChecked cancels any running animation before starting a new one, and
 * updatePath rebuilds the path from the fixed points for a given progress.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.sellerex.id.R
import com.sellerex.id.util.dp
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo

import kotlin.math.roundToInt

internal class CheckMarkDrawable(context: Context) : Drawable() {

    /**
     * Falls back to plain black when the resource resolves to null.
     */
    private val colorStateList: ColorStateList =
        ContextCompat.getColorStateList(context, R.color.black_disableable)
            ?: ColorStateList.valueOf(Color.BLACK)

    private val paint: Paint
    private var color: Int
    private val path: Path
    private val points: Array<PointF>
    private var drawableAlpha: Int = 255
    private var fadeAlpha: Int = 255
    private var animator: ValueAnimator? = null

    var isChecked: Boolean = true
        private set

    init {
        val strokeWidth = 3f.dp
        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            this.strokeWidth = strokeWidth
            color = colorStateList.defaultColor
        }
        // Corners of the tick in order: start, bottom vertex, end. Both the initial path and every
        // updatePath rebuild use them.
        points = arrayOf(
            PointF(10f.dp, 19.122305f.dp),
            PointF(16.517258f.dp, 25.639563f.dp),
            PointF(29.350254f.dp, 13f.dp)
        )
        path = Path().apply {
            moveTo(points[0])
            lineTo(points[1])
            lineTo(points[2])
        }
        color = colorStateList.defaultColor
        drawableAlpha = 255
        fadeAlpha = 255
        isChecked = true
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getAlpha(): Int = drawableAlpha

    override fun getColorFilter(): ColorFilter? = paint.colorFilter

    override fun getIntrinsicHeight(): Int = 38.dp.roundToInt()

    override fun getIntrinsicWidth(): Int = 38.dp.roundToInt()

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Reports itself as stateful so hosts pass state changes, which onStateChange turns into a
     * colour change.
     */
    override fun isStateful() = true

    /**
     * Returns true only when the resolved colour differs, signalling that the drawable's
     * appearance changed.
     */
    override fun onStateChange(stateSet: IntArray): Boolean {
        val newColor = colorStateList.getColorForState(stateSet, colorStateList.defaultColor)
        if (color != newColor) {
            color = newColor
            updatePaintColor()
            return true
        }
        return false
    }

    override fun setAlpha(alpha: Int) {
        if (drawableAlpha != alpha) {
            drawableAlpha = alpha
            updatePaintColor()
            invalidateSelf()
        }
    }

    fun setChecked(isChecked: Boolean, animated: Boolean) {
        // Cancelling first keeps an earlier check or fade animator from overwriting fadeAlpha or
        // the path afterwards.
        animator?.cancel()
        animator = null
        this.isChecked = isChecked

        if (animated) {
            // Checking restores full fade alpha at once and redraws the path from empty.
            // Unchecking leaves the path alone and fades from the current fadeAlpha, so an
            // interrupted fade continues from where it stopped.
            if (isChecked) {
                fadeAlpha = 255
                updatePaintColor()

                animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 250L
                    addUpdateListener { animation ->
                        updatePath(animation.animatedValue as? Float ?: 1f)
                        invalidateSelf()
                    }
                    start()
                }
            } else {
                animator = ValueAnimator.ofInt(fadeAlpha, 0).apply {
                    duration = 200L
                    addUpdateListener { animation ->
                        fadeAlpha = animation.animatedValue as? Int ?: 255
                        updatePaintColor()
                        invalidateSelf()
                    }
                    start()
                }
            }
        } else {
            // Without animation, the path is shown complete and visibility comes from fadeAlpha
            // alone.
            updatePath(1f)
            fadeAlpha = if (this.isChecked) 255 else 0
            updatePaintColor()
            invalidateSelf()
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    private fun updatePaintColor() {
        // Multiplies three 0..255 alphas and scales the result back to 0..255: an opaque colour
        // with drawableAlpha 128 and fadeAlpha 255 gives 255*128*255/65025 = 128.
        val alpha = Color.alpha(color) * drawableAlpha * fadeAlpha / (255 * 255)
        paint.color = ColorUtils.setAlphaComponent(color, alpha)
    }

    private fun updatePath(value: Float) {
        // The first stroke uses the first 32% of progress and the second stroke the rest, each
        // fraction clamped to 0..1. At value 0.16 the first stroke is half drawn and the second is
        // absent; at 0.66 the first is full and the second is at (0.66-0.32)/0.68 = 0.5.
        val firstPartProgress = 0.32f
        var firstValue = value / firstPartProgress
        if (firstValue < 0f) {
            firstValue = 0f
        } else if (firstValue > 1f) {
            firstValue = 1f
        }

        var secondValue = (value - firstPartProgress) / (1f - firstPartProgress)
        if (secondValue < 0f) {
            secondValue = 0f
        } else if (secondValue > 1f) {
            secondValue = 1f
        }

        path.apply {
            // Rewinding keeps the path object but clears its contours, so each frame starts again
            // from the first point.
            rewind()
            moveTo(points[0])
            lerpLineTo(points[0], points[1], firstValue)
            if (secondValue > 0f) {
                lerpLineTo(points[1], points[2], secondValue)
            }
        }
    }
}
