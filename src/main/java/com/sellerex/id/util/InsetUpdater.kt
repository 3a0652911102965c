/*
 * Keeps a listener registered for inset changes on the RootFrameLayout that getRootLayout finds
 * for a view, for as long as that view is attached; subclasses supply the inset callback.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

internal abstract class InsetUpdater : RootFrameLayout.OnSystemWindowInsetsChangedListener, View.OnAttachStateChangeListener {
    var currentRoot: RootFrameLayout? = null
        private set

    override fun onViewAttachedToWindow(v: View) {
        currentRoot = getRootLayout(v)
        currentRoot?.addOnSystemWindowInsetsChangedListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        // If there is no current root, this does nothing before the root is cleared.
        currentRoot?.removeOnSystemWindowInsetsChangedListener(this)
        currentRoot = null
    }
}
