/*
 * Builds the dismiss animation for the main activity: after starting the back stack's exit, it
 * returns an unstarted set that moves the panel off screen and fades the dimmer, then finishes the
 * activity once the set ends.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut

internal class DismissAnimatorBuilder(val mainActivity: MainActivity) : () -> AnimatorSet {

    override fun invoke(): AnimatorSet {
        mainActivity.backStack.animateExit()

        // Landscape or tablet-like screens slide the panel right by its width, others slide it
        // down by its height; a 400-pixel-wide panel ends at translationX 400.
        val panelAnimator: ObjectAnimator = when {
            mainActivity.resources.isLandscape || mainActivity.resources.isSortOfATablet -> {
                ObjectAnimator.ofFloat(mainActivity.findViewById<FrameLayout>(R.id.panel), "translationX", 0f, mainActivity.findViewById<FrameLayout>(R.id.panel).width.toFloat()).apply {
                    interpolator = bezierEaseOut
                }
            }
            else -> {
                ObjectAnimator.ofFloat(mainActivity.findViewById<FrameLayout>(R.id.panel), "translationY", 0f, mainActivity.findViewById<FrameLayout>(R.id.panel).height.toFloat()).apply {
                    interpolator = bezierEaseOut
                }
            }
        }

        val dimmerAnimator: ObjectAnimator = ObjectAnimator.ofFloat(mainActivity.findViewById<View>(R.id.dimmer), "alpha", 1f, 0f)
        val exitAnimator = AnimatorSet().apply {
            // Set on the whole set, this duration applies to both animators: 500 ms for the
            // sideways slide, 300 ms for the downward one.
            duration = if (mainActivity.resources.isLandscape || mainActivity.resources.isSortOfATablet) 500 else 300
            playTogether(panelAnimator, dimmerAnimator)
            addListener(DismissAnimatorListener(owner = this@DismissAnimatorBuilder, panelAnimator = panelAnimator, dimmerAnimator = dimmerAnimator))
        }

        return exitAnimator
    }
}
