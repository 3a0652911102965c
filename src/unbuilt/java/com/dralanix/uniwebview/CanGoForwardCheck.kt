/*
 * True if a popup web view exists and can go forward, or else if the main web view can.
 */
package com.dralanix.uniwebview

internal object CanGoForwardCheck : (WebViewContainer) -> Boolean {
    override fun invoke(container: WebViewContainer): Boolean {
        val isAuthenticationProxy = container.webView.navigationState.popupWebView?.canGoForward() ?: false

        return isAuthenticationProxy || container.webView.canGoForward()
    }
}
