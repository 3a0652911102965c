/*
 * Converts RGBA components in 0..1 into an Android color int and applies it to the part of the
 * container chosen by mode. Mode 0 sets the toolbar title text and mode 1 sets the holder
 * background, plus the overlay if one exists. Mode 2 sets the toolbar view background. Any other
 * mode sets the text of the title, close and forward views.
 */
package com.dralanix.uniwebview

import android.graphics.Color

internal class SetColorLambda(
    private val red: Float,
    private val green: Float,
    private val blue: Float,
    private val alpha: Float,
    private val mode: Int
) : Function1<WebViewContainer, Unit> {
    override fun invoke(p1: WebViewContainer) {
        // Each component is scaled by 255 and truncated, so 0.5 gives 127 and 1.0 gives 255;
        // values outside 0..1 are not clamped here.
        val alphaInt = (alpha * 255).toInt()
        val redInt = (red * 255).toInt()
        val greenInt = (green * 255).toInt()
        val blueInt = (blue * 255).toInt()
        val colorInt = Color.argb(alphaInt, redInt, greenInt, blueInt)
        when (mode) {
            0 -> {
                val toolbar = p1.toolbar
                toolbar.setTitleTextColor(colorInt)
            }
            1 -> {
                val holder = p1.configHolder
                holder.setBackgroundColor(colorInt)
                // overlayView is read from the WebViewContainer type rather than from p1, so the
                // color reaches it whichever container is passed.
                val overlay = WebViewContainer.overlayView
                overlay?.setBackgroundColor(colorInt)
            }
            2 -> {
                val toolbarBackground = p1.toolbarView
                toolbarBackground.setBackgroundColor(colorInt)
            }
            else -> {
                val toolbar = p1.toolbarView
                val titleView = toolbar.titleView
                titleView.setTextColor(colorInt)
                val closeButton = toolbar.closeView
                closeButton.setTextColor(colorInt)
                val nextButton = toolbar.forwardView
                nextButton.setTextColor(colorInt)
            }
        }
    }
}
