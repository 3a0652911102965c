/*
 * Relays root layout inset changes to the factory's activity, which holds the last insets seen.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

internal class SystemWindowInsetsListener(private val factory: SystemWindowInsetsListenerFactory) : RootFrameLayout.OnSystemWindowInsetsChangedListener {
    override fun onSystemWindowInsetsChanged(systemWindowInsets: Rect) {
        // Relayout only when the horizontal insets differ from the previously seen ones
        val lastSystemWindowInsets = factory.mainActivity.lastSystemWindowInsets
        // The first report finds no stored insets and only records them; a change in top or bottom
        // alone never triggers a relayout.
        if (lastSystemWindowInsets != null
                && (systemWindowInsets.left != lastSystemWindowInsets.left
                || systemWindowInsets.right != lastSystemWindowInsets.right)) {
            factory.mainActivity.updatePanelMargin()
            factory.mainActivity.updateHeadSize()
        }

        // Stored on every call, so the next report compares against this one.
        factory.mainActivity.lastSystemWindowInsets = systemWindowInsets
    }
}
