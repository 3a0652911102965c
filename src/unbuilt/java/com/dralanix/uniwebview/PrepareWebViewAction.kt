/*
 * Reads ConfigHolder.counter and asks WebSettings for the default user agent of the current Unity
 * activity, then discards the result. Any exception is only logged, so execution continues when
 * the call fails.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings
import com.unity3d.player.UnityPlayer
import logging.Logger

internal object PrepareWebViewAction : Function0<Unit> {
    override fun invoke() {
        try {
            ConfigHolder.counter
            WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity)
        } catch (err: Exception) {
            Logger.instance.log(
                4,
                "Exception when preparing web view. This usually means there is no web view on the device and the whole UniWebView won't work. " + err.message
            )
        }
    }
}
