/*
 * Passes each animation frame's value to the fragment as an alpha, along with the pop flag.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator

internal class FadeInUpdateListener(private val animator: ValueAnimator,
                           private val fragment: NavigationBaseFragment,
                           private val popOperation: Boolean): ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // Reads from the captured animator rather than the callback argument, and requires the
        // animated value to be a Float.
        val alpha = animator.getAnimatedValue() as Float
        fragment.onTransition(alpha, popOperation)
    }
}
