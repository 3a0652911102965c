/*
 * Forwards each scroll position, and the change since the last event, to the fragment's
 * updateToolbar.
 */
package com.sellerex.id.ui

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Moves the fragment's toolbar with the scroll of its NestedScrollView.
 */
internal class ScrollChangeListener(
    private val toolbar: View,
    private val fragment: BaseFragment,
    private val animateToolbar: Boolean
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The last argument is signed: scrolling from 100 to 140 passes 40, and scrolling back up
        // passes -40.
        fragment.updateToolbar(toolbar, scrollY, scrollY - oldScrollY)
    }
}
