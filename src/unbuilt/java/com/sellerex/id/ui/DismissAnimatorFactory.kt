/*
 * Builds the exit animation for the SDK panel. It first starts the back stack's exit animation,
 * then slides the panel away while the dimmer fades from opaque to clear. A listener receives this
 * factory and both animators.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut

private class DismissAnimatorFactory(val mainActivity: MainActivity) :
    () -> AnimatorSet {
    override fun invoke(): AnimatorSet {
        mainActivity.backStack.animateExit()

        val resources: Resources = mainActivity.resources
        // Portrait phones slide the panel down by its own height, while landscape or tablet
        // layouts slide it right by its own width.
        val panelAnimator = if (!resources.isLandscape && !resources.isSortOfATablet) {
            // Portrait
            ObjectAnimator.ofFloat(
                mainActivity.findViewById<FrameLayout>(R.id.panel),
                "translationY",
                0f,
                mainActivity.findViewById<FrameLayout>(R.id.panel).height.toFloat()
            ).apply {
                interpolator = bezierEaseOut
            }
        } else {
            // Landscape or tablet
            ObjectAnimator.ofFloat(
                mainActivity.findViewById<FrameLayout>(R.id.panel),
                "translationX",
                0f,
                mainActivity.findViewById<FrameLayout>(R.id.panel).width.toFloat()
            ).apply {
                interpolator = bezierEaseOut
            }
        }

        val dimmerAlphaAnimator = ObjectAnimator.ofFloat(
            mainActivity.findViewById<View>(R.id.dimmer),
            "alpha",
            1f,
            0f
        )

        val result = AnimatorSet()

        val resources2: Resources = mainActivity.resources
        // Setting the duration on the set applies it to both child animators: 300 ms for the
        // portrait phone slide, 500 ms otherwise.
        result.duration = if (!resources2.isLandscape && !resources2.isSortOfATablet) {
            300L
        } else {
            500L
        }

        result.playTogether(panelAnimator, dimmerAlphaAnimator)
        result.addListener(
            DismissAnimatorListener(
                this,
                panelAnimator,
                dimmerAlphaAnimator
            )
        )
        return result
    }
}
