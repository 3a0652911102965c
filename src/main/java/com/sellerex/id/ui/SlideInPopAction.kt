/*
 * Slides the constructor's view back to translationX 0 over TRANSITION_DURATION, and does nothing
 * once the fragment is no longer added.
 */
package com.sellerex.id.ui

import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.constants.bezierEaseInOut

class SlideInPopAction(
    private val view: View,
    private val fragment: BaseFragment
) {
    fun slideInPop(view: View) {
        if (!fragment.isAdded) return

        val l = if (ViewCompat.getLayoutDirection(this.view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1
        // A view that is already offset keeps its position; a view at 0 starts half a width
        // against the reading direction, where slideOutPush leaves it (e.g. -540 for width 1080 in
        // left-to-right layout).
        if (this.view.translationX == 0f) {
            this.view.translationX = l * -0.5f * this.view.width
        }
        this.view.alpha = 1f

        this.view.animate()
            .setStartDelay(0)
            .setDuration(BaseFragment.TRANSITION_DURATION)
            .setInterpolator(bezierEaseInOut)
            .translationX(0f)
            .setListener(null)
            .setUpdateListener(null)
            .start()
    }
}
