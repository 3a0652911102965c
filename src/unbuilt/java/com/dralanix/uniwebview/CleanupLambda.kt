/*
 * Destroys the container's config holder when it is invoked with a container.
 */
package com.dralanix.uniwebview

internal object CleanupLambda : Function1<WebViewContainer, Unit> {
    override fun invoke(p1: WebViewContainer) {
        p1.configHolder.destroy()
    }
}
