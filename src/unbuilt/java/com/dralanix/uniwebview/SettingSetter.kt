/*
 * Applies one boolean setting chosen by kind, from 0 to 19, with any other kind toggling built-in
 * zoom controls. The target is the toolbar, the web view, its settings, a container flag or the
 * cookie manager, and each call sets exactly one of them.
 */
package com.dralanix.uniwebview

import android.view.View
import android.webkit.CookieManager

internal class SettingSetter(private val kind: Int, private val value: Boolean) : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        when (kind) {
            0 -> container.toolbar.setNavigationButtonsShow(value)
            1 -> {
                (container.parentView).run {
                    // The toolbar is removed and re-added so that only its position changes: when
                    // value is true, index 0 puts it first among the parent's children; otherwise
                    // it is appended last.
                    removeView(container.toolbar)
                    if (value) {
                        addView(container.toolbar, 0)
                    } else {
                        addView(container.toolbar)
                    }
                }
            }
            2 -> container.webView.setHorizontalScrollBarEnabled(value)
            3 -> CookieManager.getInstance().setAcceptThirdPartyCookies(container.webView, value)
            4 -> container.webView.settings.setLoadWithOverviewMode(value)
            5 -> container.webView.settings.setAllowFileAccess(value)
            6 -> container.webView.setOpenLinksInExternalBrowser(value)
            7 -> container.webView.settings.setAllowFileAccessFromFileURLs(value)
            8 -> container.webView.setAllowHTTPAuthPopUpWindow(value)
            // false uses GONE, so the hidden toolbar also gives up its layout space.
            9 -> container.toolbar.setVisibility(if (value) View.VISIBLE else View.GONE)
            10 -> container.isReady = value
            11 -> container.isLoading = value
            12 -> {
                // Multiple-window support is always switched on here; value only sets the chrome
                // client's multipleWindowEnabled flag.
                container.webView.settings.setSupportMultipleWindows(true)
                container.webView._webChromeClient.multipleWindowEnabled = value
            }
            13 -> container.webView.setOverScrollMode(
                if (value) View.OVER_SCROLL_ALWAYS
                else View.OVER_SCROLL_NEVER
            )
            14 -> container.webView.setCalloutEnabled(value)
            15 -> container.isSelectable = value
            16 -> container.webView.settings.setUseWideViewPort(value)
            17 -> container.webView.setSendDownloadEventForContextMenu(value)
            18 -> container.isInteractive = value
            19 -> container.webView.setVerticalScrollBarEnabled(value)
            else -> container.webView.settings.setBuiltInZoomControls(value)
        }
    }

}
