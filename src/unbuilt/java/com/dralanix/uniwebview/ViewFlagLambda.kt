/*
 * Calls applyFlags(true) on the given container, and one shared instance is exposed statically.
 */
package com.dralanix.uniwebview

internal class ViewFlagLambda : (WebViewContainer) -> Unit {

    override fun invoke(webViewContainer: WebViewContainer) {
        webViewContainer.applyFlags(true)
    }

    companion object {
        @JvmStatic
        val instance = ViewFlagLambda()
    }
}
