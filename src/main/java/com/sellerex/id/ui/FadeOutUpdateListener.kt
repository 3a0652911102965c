/*
 * On each frame, maps a ValueAnimator's progress to an alpha that moves from startAlpha to
 * endAlpha during the first half of the animation, then hands it to the fragment.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import kotlinx.coroutines.CompletableDeferred

internal class FadeOutUpdateListener(private val animator: ValueAnimator, private val startAlpha: Float,
                            private val endAlpha: Float, private val fragment: NavigationBaseFragment,
                            private val popOperation: Boolean, private val result: CompletableDeferred<Boolean>): ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The fraction is doubled: with start 1 and end 0, fraction 0.25 gives 0.5, and fraction
        // 0.75 gives -0.5, which the clamp below raises to 0.
        var alpha = startAlpha + (endAlpha - startAlpha) * (animator.getAnimatedFraction() * 2)

        alpha = when {
            alpha < 0 -> {
                0f
            }
            alpha > 1 -> {
                1f
            }
            else -> {
                alpha
            }
        }

        fragment.onTransition(alpha, popOperation)
    }
}
