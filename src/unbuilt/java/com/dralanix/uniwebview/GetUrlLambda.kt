/*
 * Returns the URL reported by the container's config holder, which may be null.
 */
package com.dralanix.uniwebview

internal object GetUrlLambda : Function1<WebViewContainer, String?> {
    override fun invoke(p1: WebViewContainer): String? {
        return p1.configHolder.url
    }
}
