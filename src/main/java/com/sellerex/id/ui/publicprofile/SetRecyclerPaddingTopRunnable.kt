/*
 * Defers setting originalPaddingTop like the plain-view runnable, but its constructor accepts only
 * a RecyclerView.
 */
package com.sellerex.id.ui.publicprofile

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.util.originalPaddingTop

internal class SetRecyclerPaddingTopRunnable(private val view: RecyclerView, private val paddingTop: Int) : Runnable {

    override fun run() {
        view.originalPaddingTop = paddingTop
    }

}
