/*
 * Serves as a (View) -> Unit callback that fades the captured view to full opacity, waiting 300 ms
 * and then animating linearly for 300 ms.
 */
package com.sellerex.id.ui.tutorial

import android.view.View
import com.sellerex.id.constants.linear

internal class FadeInAfterLayout(private val view: View, private val fragment: TutorialFragment.FirstPageNavigationFragment) : (View) -> Unit {
    fun fadeIn(ignore: View) {
        // Skips the animation once the fragment is no longer added.
        if (!fragment.isAdded) return

        view.animate()
                .alpha(1f)
                .setStartDelay(300L)
                .setDuration(300L)
                .setInterpolator(linear)
                .start()
    }

    override fun invoke(laidOutView: View) {
        fadeIn(laidOutView)
    }

}
