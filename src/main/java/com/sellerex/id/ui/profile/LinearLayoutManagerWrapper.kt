/*
 * Keeps all of the linear layout manager's behaviour and only guards the child layout pass.
 */
package com.sellerex.id.ui.profile

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that logs and swallows an IndexOutOfBoundsException
 * thrown while laying out children.
 */
internal class LinearLayoutManagerWrapper(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            // Any exception type other than IndexOutOfBounds still reaches the caller.
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Only a fixed message is logged. That layout pass then ends early without rethrowing.
            Log.e("TAG", "IndexOutOfBoundsException in FriendsFragment's RecyclerView")
        }
    }
}
