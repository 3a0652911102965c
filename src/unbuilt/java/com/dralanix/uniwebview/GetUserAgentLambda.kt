/*
 * Returns the user agent string of the config holder, which may be null.
 */
package com.dralanix.uniwebview

internal object GetUserAgentLambda : Function1<WebViewContainer, String?> {
    override fun invoke(p1: WebViewContainer): String? {
        return p1.configHolder.userAgent
    }
}
