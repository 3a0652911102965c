/*
 * Records the window's system insets in onApplyWindowInsets and pushes copies of them to every
 * registered listener. The same push can be run through propagateSystemWindowInsets or
 * layoutChangeListener, so a layout change also resends the current insets. A listener gets the
 * current insets at once when it is added; these stay empty until insets first arrive.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * Root of the SDK window. Keeps the latest system window insets and hands a copy to every
 * registered listener whenever they arrive or the panel moves.
 */
class RootFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnSystemWindowInsetsChangedListener {
        fun onSystemWindowInsetsChanged(systemWindowInsets: Rect)
    }

    val systemWindowInsets = Rect()

    private val listeners = mutableListOf<OnSystemWindowInsetsChangedListener>()

    val propagateSystemWindowInsets = Runnable {
        // Iterating a snapshot lets a listener add or remove listeners while it is being called,
        // and each call gets its own Rect, so edits to it never reach systemWindowInsets.
        listeners.toList().forEach { it.onSystemWindowInsetsChanged(Rect(systemWindowInsets)) }
    }

    val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        propagateSystemWindowInsets.run()
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        systemWindowInsets.set(
            insets.systemWindowInsetLeft, insets.systemWindowInsetTop,
            insets.systemWindowInsetRight, insets.systemWindowInsetBottom
        )
        propagateSystemWindowInsets.run()
        return super.onApplyWindowInsets(insets)
    }

    fun addOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        listeners.add(listener)
        listener.onSystemWindowInsetsChanged(Rect(systemWindowInsets))
    }

    fun removeOnSystemWindowInsetsChangedListener(listener: OnSystemWindowInsetsChangedListener) {
        listeners.remove(listener)
    }
}
