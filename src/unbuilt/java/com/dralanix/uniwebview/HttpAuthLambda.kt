/*
 * Runs an HTTP authentication action against the current Unity activity, chosen by mode. In mode 0
 * it clears saved HTTP auth credentials through WebViewDatabase from Android O onward. On older
 * versions it creates a WebView and calls setHttpAuthUsernamePassword with username and password
 * as the first two arguments and null for the rest. Any other mode builds an HttpAuthDialog, using
 * an empty string when username is null.
 */
package com.dralanix.uniwebview

import android.os.Build
import android.webkit.WebView
import android.webkit.WebViewDatabase
import com.unity3d.player.UnityPlayer
import app.receivers.TypedCallbacks

internal class HttpAuthLambda(
    private val mode: Int,
    private val username: String?,
    private val password: String?
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> {
                ConfigHolder.counter
                val activity = UnityPlayer.currentActivity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WebViewDatabase.getInstance(activity).clearHttpAuthUsernamePassword()
                } else {
                    val webView = WebView(activity)
                    webView.setHttpAuthUsernamePassword(username, password, null, null)
                }
            }
            else -> {
                // The !! throws NullPointerException when there is no current activity.
                HttpAuthDialog(UnityPlayer.currentActivity!!, password, username ?: "", TypedCallbacks(11))
            }
        }
    }
}
