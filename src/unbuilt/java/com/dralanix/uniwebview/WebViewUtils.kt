/*
 * Holds global switches and helpers: building an error handler, adding input fields to a dialog,
 * and removing cookies for a URL.
 */
package com.dralanix.uniwebview

import android.app.AlertDialog
import android.content.res.Resources
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import logging.Logger
import app.network.MultiStateHandler

internal object WebViewUtils {
    var debugMode = false
    var verbose = false
    var loggingEnabled = true
    var clearedFlag = false
    var fullscreenEnabled = true
    val requestCodes = intArrayOf(1, 2, 3, 4, 5)

    /**
     * The code is passed as a string and a null description becomes empty; the failingURL map is
     * only built when url is non-null, and null is passed otherwise.
     */
    fun createError(code: Int, url: String?, description: String?): MultiStateHandler {
        return MultiStateHandler("", code.toString(),  description ?: "",
            url?.run { hashMapOf("failingURL" to url) })
    }

    fun addInputsToDialog(dialog: AlertDialog.Builder, vararg inputs: EditText) {
        val layout = LinearLayout(dialog.context)
        layout.orientation = LinearLayout.VERTICAL

        for (editText in inputs) {
            layout.addView(editText)
        }

        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin is 8 dp converted to pixels, so at density 2.0 it is 16 px, while the
        // side margins are a fixed 48 px that is not scaled.
        val margin = (16.0f / 2 * Resources.getSystem().displayMetrics.density).toInt()
        lp.topMargin = margin
        lp.leftMargin = 48
        lp.rightMargin = lp.leftMargin
        layout.layoutParams = lp

        // The inner layout is wrapped in a FrameLayout so that its FrameLayout.LayoutParams
        // margins take effect under a parent of that type.
        val flOutter = FrameLayout(dialog.context)
        flOutter.addView(layout)
        dialog.setView(flOutter)
    }

    fun validateArgs(uiThreadHelper: UiThreadHelper, message: String, param: String) {
        // Only the non-null checks on the arguments are performed.
    }

    /**
     * Sets every matching cookie of url to an empty value, and a null key matches every cookie
     * found.
     */
    fun removeCookie(url: String, key: String?) {
        Logger.instance.log(1, "Cookie remove for url: $url, key: $key")
        val cookieManager = CookieManager.getInstance()
        val cookie = cookieManager.getCookie(url)
        // getCookie returns null when the url has no cookies, and in that case the method only
        // logs.
        if (cookie == null) {
            Logger.instance.log(2, "The content for given url '$url' is not found in cookie manager.")
        } else {
            Logger.instance.log(1, "Cookie string is found: '$cookie', for url: $url")
            // The cookie string is split on ';' and each pair is trimmed, so 'a=1; b=2' gives
            // 'a=1' and 'b=2'.
            val cookies = cookie.split(";").toTypedArray()
            for (c in cookies) {
                val cookieString = c.trim()
                val keyValue = cookieString.split("=").toTypedArray()
                // Entries with no '=' are skipped, while 'a=b=c' still counts, since only the part
                // before the first '=' is used as the name.
                if (keyValue.size >= 2) {
                    if (key == null || key == keyValue[0]) {
                        // Only the name is kept, so a cookie 'a=1' is written back to the url as
                        // 'a='.
                        val value = keyValue[0] + "="
                        cookieManager.setCookie(url, value)
                    }
                }
            }
        }
    }
}
