/*
 * Applies a size to a container's web view: mode 0 sets the text zoom percentage, and any other
 * mode calls setDefaultFontSize.
 */
package com.dralanix.uniwebview

internal class TextSizeLambda(
    private val size: Int,
    private val mode: Int,
) : (WebViewContainer) -> Unit {

    override fun invoke(webViewContainer: WebViewContainer) {
        when (mode) {
            0 -> {
                webViewContainer.webView.settings.textZoom = size
            }
            else -> {
                webViewContainer.webView.setDefaultFontSize(size)
            }
        }
    }
}
