/*
 * Returns the current alpha of the container's touch layout.
 */
package com.dralanix.uniwebview

internal object GetAlphaLambda : Function1<WebViewContainer, Float> {
    override fun invoke(p1: WebViewContainer): Float {
        return p1.touchLayout.alpha
    }
}
