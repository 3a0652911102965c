/*
 * Applies a top padding to a RecyclerView as a Runnable while keeping its scroll position.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.originalPaddingTop

internal class ScrollPositionRestorer(private val recyclerView: RecyclerView,
                                      private val paddingTop: Int) : Runnable {
    override fun run() {
        // Saved first and restored after, because setting the padding may shift the scroll.
        val state = recyclerView.layoutManager?.onSaveInstanceState()
        recyclerView.originalPaddingTop = paddingTop
        recyclerView.layoutManager?.onRestoreInstanceState(state)
    }
}
