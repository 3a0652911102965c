/*
 * Handles clicks on the toolbar's text views by comparing the bound view, by identity, with the
 * toolbar's title, close and forward views. A title click sends a status notification with the
 * holder's name through the bridge callback. A close click destroys the config holder, and a
 * forward click navigates forward. Nothing happens when the toolbar has no container or when the
 * view matches none of the three.
 */
package com.dralanix.uniwebview

import android.view.View
import android.widget.TextView

internal class NavigationClickListener(
    private val holder: ToolbarView,
    private val view: TextView
) : View.OnClickListener {
    override fun onClick(clickedView: View?) {
        val toolbar = holder
        // The identity checks use the view given to the constructor, not the clicked argument.
        val isTitle = view === toolbar.titleView
        val closeViewHit = view === toolbar.closeView
        val forwardViewHit = view === toolbar.forwardView
        if (isTitle) {
            val callback = toolbar.container
            if (callback != null) {
                val notifyStatus = callback as WebViewContainer
                notifyStatus.bridgeCallback.notifyStatus(
                    6,
                    notifyStatus.configHolder.name, ""
                )
            }
        } else if (closeViewHit) {
            val callback = toolbar.container
            if (callback != null) {
                (callback as WebViewContainer).configHolder.destroy()
            }
        } else if (forwardViewHit) {
            val callback = toolbar.container
            if (callback != null) {
                val holder = (callback as WebViewContainer).configHolder
                val webView = holder.webState.webView
                // The inner web view is used first, and the holder's own forward navigation is
                // used only when webView is null; either way it moves only if going forward is
                // possible.
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward()
                    }
                } else if (holder.canGoForward()) {
                    holder.goForward()
                }
            }
        }
    }
}
