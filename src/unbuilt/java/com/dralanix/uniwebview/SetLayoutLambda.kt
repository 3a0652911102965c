/*
 * Moves or resizes the container's touch layout. Mode 0 sets x and y as the view position. Any
 * other mode treats x and y as width and height, clamps negatives to 0 and writes them into the
 * FrameLayout params with a fixed gravity. It also updates the height of the fullscreen helper if
 * one exists.
 */
package com.dralanix.uniwebview

import android.widget.FrameLayout

internal class SetLayoutLambda(
    private val x: Int,
    private val y: Int,
    private val mode: Int
) : Function1<WebViewContainer, Unit?> {
    override fun invoke(param: WebViewContainer): Unit? {
        if (mode != 0) {
            val w = Math.max(0, x)
            val h = Math.max(0, y)
            val layout = param.touchLayout
            // The cast throws if the touch layout's params are not FrameLayout.LayoutParams.
            val flp = layout.layoutParams as FrameLayout.LayoutParams
            flp.width = w
            flp.height = h
            flp.gravity = 51
            // Assigning layoutParams again requests a new layout, so the new size takes effect.
            layout.layoutParams = flp
            param.fullscreenHelper?.let { helper ->
                helper.height = h
            }
            return Unit
        }
        val layout = param.touchLayout
        layout.x = x.toFloat()
        layout.y = y.toFloat()
        return Unit
    }
}
