/*
 * Calls the container's reload with true on each invocation.
 */
package com.dralanix.uniwebview

internal object RefreshAction : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        container.reload(true)
    }
}
