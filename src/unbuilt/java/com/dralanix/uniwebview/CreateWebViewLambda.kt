/*
 * Builds a web view container on the current Unity activity, attaches its views, registers it by
 * name and then applies the initial frame. The touch layout fills the activity, and the wrapper
 * inside it holds the toolbar followed by the web view. Registration in ObjectRegistry.entries
 * happens before the fullscreen helper and the frame are set.
 */
package com.dralanix.uniwebview

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import callbacks.SendMessageLambda
import com.unity3d.player.UnityPlayer
import logging.Logger

internal class CreateWebViewLambda(
    private val name: String,
    private val x: Int,
    private val y: Int,
    private val width: Int,
    private val height: Int,
) : () -> Unit {

    override fun invoke() {
        val activity = UnityPlayer.currentActivity
        val sendMessageAction = SendMessageLambda(11)

        // Create web view container
        val container = WebViewContainer(activity, name, sendMessageAction)

        // Create a layout which used to fill the activity.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val touchLayout = container.touchLayout
        // addContentView places the touch layout over the activity's existing content rather than
        // replacing it.
        activity.addContentView(touchLayout, lp)

        // Add subviews to the layout
        val childLayoutParaMP = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1.0f
        )
        val toolbar = container.toolbar
        val wrapper = container.wrapper
        wrapper.addView(toolbar)
        // The web view gets weight 1.0 so it takes the space the toolbar leaves in the wrapper.
        wrapper.addView(container.webView, childLayoutParaMP)
        touchLayout.addView(wrapper, lp)

        // Register the container with the manager
        Logger.instance.log(2, "Adding web view container to manager: $name")
        ObjectRegistry.entries[name] = container

        // Set Fullscreen
        if (WebViewUtils.fullscreenEnabled) {
            // This is only created while the global fullscreenEnabled switch is on, which is its
            // default, and it is given the layout that fills the activity.
            container.fullscreenHelper = FullscreenHelper(touchLayout, activity)
        }

        // Set frame.
        container.setFrame(x, y, width, height)
    }
}
