/*
 * Tests whether a WebView can be built on the current Unity activity, and returns false when
 * building one throws.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.webkit.WebView
import com.unity3d.player.UnityPlayer

internal class WebViewAvailableLambda : () -> Boolean {

    override fun invoke(): Boolean {
        val configValue = ConfigHolder.configValue
        val activity: Activity = UnityPlayer.currentActivity
        return try {
            WebView(activity)
            true
        } catch (throwable: Exception) {
            false
        }
    }

    companion object {
        @JvmStatic
        val instance = WebViewAvailableLambda()
    }
}
