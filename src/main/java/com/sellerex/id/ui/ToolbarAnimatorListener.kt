/*
 * Drives the toolbar during showToolbar's animation: on each frame it writes the animated
 * translation to the fragment and the view and blends the background alpha.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View
import com.sellerex.id.constants.bezierEaseInOut

class ToolbarAnimatorListener(
    private val valueAnimator: ValueAnimator,
    private val fragment: BaseFragment,
    private val view: View,
    private val fromAlpha: Float,
    private val toAlpha: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        this.valueAnimator.duration = 200
        this.valueAnimator.interpolator = bezierEaseInOut
        fragment.toolbarTranslationY = valueAnimator.animatedValue as Float
        view.translationY = fragment.toolbarTranslationY
        // Linear blend by animated fraction: going from 0.2 to 1, a fraction of 0.5 gives 0.6.
        fragment.updateToolbarBackground(fromAlpha + (toAlpha - fromAlpha) * valueAnimator.animatedFraction)
    }
}
