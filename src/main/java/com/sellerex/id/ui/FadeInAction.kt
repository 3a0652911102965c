/*
 * Fades the constructor's view to full opacity after a 175 ms delay, the same length as the
 * fadeOut animation, but only while the fragment is still added.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.constants.linear

class FadeInAction(
    private val view: View,
    private val fragment: BaseFragment
) {
    fun fadeIn(view: View) {
        if (!fragment.isAdded) return

        // Clears listeners left on the view's shared animator so they don't fire for this fade.
        this.view.animate()
            .setStartDelay(175)
            .setDuration(175)
            .setInterpolator(linear)
            .alpha(1f)
            .setListener(null)
            .setUpdateListener(null)
            .start()
    }
}
