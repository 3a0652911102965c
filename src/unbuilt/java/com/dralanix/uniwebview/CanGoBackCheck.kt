/*
 * Returns true whenever a popup web view exists, otherwise the main web view's canGoBack result.
 */
package com.dralanix.uniwebview

internal object CanGoBackCheck : (WebViewContainer) -> Boolean {
    override fun invoke(container: WebViewContainer): Boolean {
        val isAuthenticationProxy = container.webView.navigationState.popupWebView != null

        return isAuthenticationProxy || container.webView.canGoBack()
    }
}
