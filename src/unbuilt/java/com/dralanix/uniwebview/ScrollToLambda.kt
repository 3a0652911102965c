/*
 * Scrolls a container's web view to an absolute position, either at once or with a 400 ms
 * animation that moves both axes together.
 */
package com.dralanix.uniwebview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator

internal class ScrollToLambda(
    private val scrollX: Int,
    private val scrollY: Int,
    private val animated: Boolean,
) : (WebViewContainer) -> Unit {

    override fun invoke(webViewContainer: WebViewContainer) {
        val webView = webViewContainer.webView
        if (animated) {
            // Each animator drives the view's scroll property through its setter, from the current
            // offset to the target.
            val animX = ObjectAnimator.ofInt(webView, "scrollX", webView.scrollX, scrollX)
            val animY = ObjectAnimator.ofInt(webView, "scrollY", webView.scrollY, scrollY)
            val animSet = AnimatorSet()
            animSet.playTogether(animX, animY)
            animSet.setDuration(400).start()
        } else {
            webView.scrollTo(scrollX, scrollY)
        }
    }
}
