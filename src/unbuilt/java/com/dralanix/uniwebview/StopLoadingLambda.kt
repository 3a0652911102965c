/*
 * Stops page loading in the container's config holder when it is invoked.
 */
package com.dralanix.uniwebview

internal object StopLoadingLambda : Function1<WebViewContainer, Unit> {
    override fun invoke(p1: WebViewContainer) {
        p1.configHolder.stopLoading()
    }
}
