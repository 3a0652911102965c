/*
 * Performs one web view task chosen by kind, reading value1 and value2 differently per kind. Kinds
 * 0 and 2 evaluate value1 as JavaScript and pass value2 as the identifier to a
 * JavaScriptResultCallback, differing only in the mode number given to it. Kind 1 sets or removes
 * a request header, and any other kind loads value1 as HTML with value2 as the base URL.
 */
package com.dralanix.uniwebview

import logging.Logger

internal class ScriptAndHtmlAction(
    private val kind: Int,
    private val value1: String?,
    private val value2: String?
) : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        when (kind) {
            0 -> {
                val logger = Logger.instance
                val webView = container.webView
                // Both values must be non-null here; a null throws before anything is logged.
                val js = value1!!
                val identifier = value2!!
                logger.log(2, "Evaluating JavaScript string within web view. Requesting string: $js")
                webView.evaluateJavascript(js, JavaScriptResultCallback(identifier, webView, 0))
            }
            1 -> {
                val webView = container.webView
                val v1 = value1
                if (v1!!.isBlank()) {
                    Logger.instance.log(4, "Trying to set null or empty key for header field. Please check you have set correct key.")
                } else {
                    val header = webView.requestConfig.header
                    // A null value2 deletes the header named by value1 instead of storing it.
                    if (value2 == null) header.remove(v1)
                    else header[v1] = value2
                }
            }
            2 -> {
                val webView = container.webView
                val script = value1!!
                val callbackId = value2!!
                Logger.instance.log(2, "Adding JavaScript string to web view. Requesting string: $script")
                webView.evaluateJavascript(script, JavaScriptResultCallback(callbackId, webView, 1))
            }
            else -> {
                val webView = container.webView
                val baseUrl = value2

                Logger.instance.log(3, "UniWebView will load HTML string with base url: $baseUrl")

                Logger.instance.log(1, "Input HTML content: \n$value1")

                val config = webView.requestConfig
                // Resets the load state first, so the HTML load starts as loading, not failed,
                // with status 200.
                config.statusCode = 200
                config.isLoading = true
                config.shouldForwardOnce = false
                config.loadFailed = false
                // A null value1 loads an empty page rather than failing.
                webView.loadDataWithBaseURL(baseUrl, value1 ?: "", "text/html", "UTF-8", null)
            }
        }
    }
}
