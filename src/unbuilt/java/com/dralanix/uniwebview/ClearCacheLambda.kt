/*
 * Clears the config holder's cache, passing true to clearCache.
 */
package com.dralanix.uniwebview

internal object ClearCacheLambda : Function1<WebViewContainer, Unit> {
    override fun invoke(p1: WebViewContainer) {
        p1.configHolder.clearCache(true)
    }
}
