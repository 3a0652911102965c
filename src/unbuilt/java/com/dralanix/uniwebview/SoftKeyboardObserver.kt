/*
 * Holds keyboard-tracking state for a layout whose first child is the observed content view.
 * Creating an instance attaches a KeyboardLayoutListener to that view's tree, and the starting
 * root height is read once during construction.
 */
package com.dralanix.uniwebview

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

internal class SoftKeyboardObserver(val layout: TouchInterceptLayout, val activity: Activity) {
    val content: View = layout.getChildAt(0)

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(this))
    }

    val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
    var rootHeight = content.rootView.height.toFloat()

    var lastHeight: Int = 0
    var keyboardHeight : Int = 0
}
