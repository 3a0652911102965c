/*
 * Animates a container's height between zero and its full measured content height. toggle picks
 * the direction from isExpanded, and animateTo runs a 300 ms animation starting from the current
 * fraction, so a reversal mid-way continues from where the height is. Each frame stores the
 * fraction, updates the state, requests a layout and calls the listener; onMeasure then scales the
 * measured height by that fraction.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.constants.bezierEaseInOut
import kotlin.math.roundToInt

/**
 * Container that starts collapsed to zero height and animates open to its content height and back.
 */
class ExpandableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        COLLAPSED,
        COLLAPSING,
        EXPANDING,
        EXPANDED
    }

    var state = State.COLLAPSED
        private set

    private var fraction = 0f
    private var animator: ValueAnimator? = null
    private var onStateChangeListener: ((fraction: Float, state: State) -> Unit)? = null

    val isExpanded: Boolean
        get() = state == State.EXPANDING || state == State.EXPANDED

    fun setOnStateChangeListener(listener: ((fraction: Float, state: State) -> Unit)?) {
        onStateChangeListener = listener
    }

    fun toggle() {
        if (isExpanded) {
            animateTo(0f, State.COLLAPSING, State.COLLAPSED)
        } else {
            animateTo(1f, State.EXPANDING, State.EXPANDED)
        }
    }

    private fun animateTo(target: Float, moving: State, end: State) {
        // Without cancelling, two animators would write fraction on the same frames.
        animator?.cancel()
        state = moving
        animator = ValueAnimator.ofFloat(fraction, target).apply {
            duration = 300
            interpolator = bezierEaseInOut
            addUpdateListener {
                fraction = it.animatedValue as Float
                // The end state is set only on the final frame, when animatedFraction reaches 1.
                state = if (it.animatedFraction < 1f) moving else end
                requestLayout()
                onStateChangeListener?.invoke(fraction, state)
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, content measuring 200 px at fraction 0.25 reports 50 px, and at fraction 0
        // the view takes no height.
        setMeasuredDimension(measuredWidth, (measuredHeight * fraction).roundToInt())
    }
}
