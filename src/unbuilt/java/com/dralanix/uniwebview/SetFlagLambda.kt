/*
 * Sets one global flag from value, chosen by mode. Modes 0 to 4 write WebViewUtils fields, and any
 * other mode toggles WebView contents debugging for the whole app.
 */
package com.dralanix.uniwebview

import android.webkit.WebView

internal class SetFlagLambda(
    private val mode: Int,
    private val value: Boolean
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> WebViewUtils.fullScreenEnabled = value
            1 -> WebViewUtils.loggingEnabled = value
            2 -> WebViewUtils.debugMode = value
            3 -> WebViewUtils.verbose = value
            4 -> WebViewUtils.clearedFlag = value
            else -> WebView.setWebContentsDebuggingEnabled(value)
        }
    }
}
