/*
 * Draws one drawable as a marker that slides along a horizontal or vertical track inside the
 * padding, and progress sets both its opacity and its place on the track. Its bounds are kept
 * relative to the padded box. A progress change moves only the main-axis edge, a size change also
 * centers the cross axis, and drawIndicator shifts the canvas by the padding before drawing. Only
 * the marker's height plus padding is measured, so the layout must give the width.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.R

/**
 * Draws an indicator whose position along the orientation axis follows [progress].
 * Only the indicator's height and the padding are measured, so the width should be given by the layout.
 */
@Suppress("LeakingThis")
class FlowPhaseIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var indicator: Drawable? = null
    /**
     * Only compared against VERTICAL; any other value, including the default HORIZONTAL, lays the
     * marker out horizontally.
     */
    private var orientation: Int = 0

    /**
     * Last layout direction seen, so onRtlPropertiesChanged repositions the marker only when the
     * direction actually flips.
     */
    private var wasRtl = ViewCompat.getLayoutDirection(this@FlowPhaseIndicator) == LAYOUT_DIRECTION_RTL

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs, R.styleable.FlowPhaseIndicator, defStyleAttr, defStyleRes
        )
        try {
            // Runs while indicator is still null, so setIndicator only attaches the callback here
            // and skips its replacement branch; positioning waits for onSizeChanged.
            setIndicator(attributes.getDrawable(R.styleable.FlowPhaseIndicator_indicator))
            orientation = attributes.getInteger(R.styleable.FlowPhaseIndicator_android_orientation, HORIZONTAL)
        } finally {
            attributes.recycle()
        }
    }

    /**
     * Position of the indicator along the orientation axis, from 0 to 1
     * (mirrored for right-to-left layouts when horizontal).
     *
     * Values from -0.5 to 0 fade the indicator in, values outside
     * -0.5 to 1 hide it.
     **/
    var progress: Float = 0f
        set(value) {
            field = value
            // apply progress
            indicator?.apply {
                // Example: -0.25 gives (1 - 0.5) * 255 = 127, and -0.5 gives 0. Exactly 0 matches
                // the first branch, so it gives 255.
                alpha = when {
                    // during onscreen, we want the view to be fullOpacity
                    value in 0f..1f -> 255
                    // fade in from -0.5 to 0
                    value in -0.5f..0f -> ((1 - value * -2) * 255).toInt()
                    // otherwise set alpha to 0
                    else -> 0
                }
                // Moves only the main-axis edge and keeps the cross-axis bounds from the last
                // updateIndicatorPos; width and height are 0 before the first layout.
                when(orientation) {
                    VERTICAL -> setIndicatorPosVertical(height, this)
                    else -> setIndicatorPosHorizontal(width, this)
                }
                invalidate()
            }
        }

    private fun drawIndicator(canvas: Canvas) {
        if (indicator != null) {
            // Bounds are relative to the padded content box, so the canvas is shifted by the
            // padding; restoreToCount keeps that shift from leaking into later drawing.
            val saveCount = canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            indicator?.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    private fun setIndicator(indicator: Drawable?) {
        var needsInvalidate = false
        if (this.indicator != null && this.indicator != indicator) {
            this.indicator?.callback = null
            needsInvalidate = true
        }
        indicator?.apply {
            // Routes the drawable's invalidations to this view, which verifyDrawable accepts while
            // it is the current indicator.
            this.callback = this@FlowPhaseIndicator
            if (canResolveLayoutDirection()) {
                setLayoutDirection(this@FlowPhaseIndicator.layoutDirection)
            }
            if (this@FlowPhaseIndicator.indicator != null && needsInvalidate) {
                // A replacement of a different intrinsic size changes what onMeasure reports, so
                // layout is requested.
                if (intrinsicWidth != this@FlowPhaseIndicator.indicator!!.intrinsicWidth
                    || intrinsicHeight != this@FlowPhaseIndicator.indicator!!.intrinsicHeight
                ) {
                    requestLayout()
                }
            }
        }
        this.indicator = indicator
        invalidate()

        if (needsInvalidate) {
            updateIndicatorPos(width, height)
            indicator?.apply {
                if (isStateful) {
                    setState(drawableState)
                }
            }
        }
    }


    /**
     * The left edge moves across the free width by clamped progress and is mirrored under RTL.
     * Example: width 200, padding 10 on each side and a 20-wide drawable leave 160, so progress
     * 0.25 gives left 40, or 120 in RTL. A given top fixes the vertical bounds to the intrinsic
     * height, while the Int.MIN_VALUE default keeps the current ones.
     */
    private fun setIndicatorPosHorizontal(width: Int, drawable: Drawable, top: Int = Int.MIN_VALUE) {
        val dw = width - paddingLeft - paddingRight
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val offset = dw - intrinsicWidth
        // Clamped so that values outside 0 to 1, which the setter renders fading or transparent,
        // pin the marker to an end of the track.
        val progress = this.progress.let { if (it < 0) 0f else if (it > 1) 1f else it }
        val left =
            ((if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) (1 - progress) else progress) * offset + 0.5f).toInt()
        val t: Int
        val b: Int
        if (top == Int.MIN_VALUE) {
            t = drawable.bounds.top
            b = drawable.bounds.bottom
        } else {
            t = top
            b = intrinsicHeight + top
        }
        drawable.setBounds(left, t, intrinsicWidth + left, b)
    }

    private fun setIndicatorPosVertical(height: Int, drawable: Drawable, left: Int = Int.MIN_VALUE) {
        val dh = height - paddingTop - paddingBottom
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val offset = dh - intrinsicHeight
        val progress = this.progress.let { if (it < 0) 0f else if (it > 1) 1f else it }
        val top = (offset * progress + 0.5f).toInt()
        val l: Int
        val r: Int
        if (left == Int.MIN_VALUE) {
            l = drawable.bounds.left
            r = drawable.bounds.right
        } else {
            l = left
            r = intrinsicWidth + left
        }
        drawable.setBounds(l, top, r, intrinsicHeight + top)
    }


    /**
     * Centers the cross axis in the padded box without adding the padding, since drawIndicator
     * translates by it. For example, content height 40 and a 20-high drawable give top 10, and
     * integer division drops an odd pixel.
     */
    private fun updateIndicatorPos(width: Int, height: Int) {
        if (orientation == VERTICAL) {
            val dw = width - paddingLeft - paddingRight
            indicator?.apply {
                val spaceForProgress = dw - intrinsicWidth
                setIndicatorPosVertical(height, this, spaceForProgress / 2)
            }
        } else {
            val dh = height - paddingTop - paddingBottom
            indicator?.apply {
                val spaceForProgress = dh - intrinsicHeight
                setIndicatorPosHorizontal(width, this, spaceForProgress / 2)
            }
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        indicator?.apply {
            // setState returns true only when the drawable's appearance changed, so a redraw is
            // requested only then.
            if (isStateful && setState(drawableState)) {
                invalidateDrawable(this)
            }
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        indicator?.jumpToCurrentState()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawIndicator(canvas)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width starts at 0, so a wrap_content width resolves to just the horizontal padding.
        var dw = 0
        var dh = 0
        indicator?.apply {
            dh = intrinsicHeight
        }
        dw += paddingLeft + paddingRight
        dh += paddingTop + paddingBottom
        val measuredWidth = resolveSizeAndState(dw, widthMeasureSpec, 0)
        val measuredHeight = resolveSizeAndState(dh, heightMeasureSpec, 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        val isRtl = ViewCompat.getLayoutDirection(this@FlowPhaseIndicator) == LAYOUT_DIRECTION_RTL
        if (wasRtl != isRtl) {
            wasRtl = isRtl
            indicator?.apply {
                if (orientation == VERTICAL) setIndicatorPosVertical(height, this)
                else setIndicatorPosHorizontal(width, this)
                invalidate()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateIndicatorPos(w, h)
    }

    /**
     * Lets invalidations coming from the indicator through its callback count as this view's own.
     */
    override fun verifyDrawable(who: Drawable) = who === indicator || super.verifyDrawable(who)

    private companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
