/*
 * Sets a loaded bitmap as the start drawable of a friend row's name label, but only while the
 * weakly held view holder still exists and still shows the same row.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.sellerex.id.R
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.afterLaidOut

import java.lang.ref.WeakReference

internal class BitmapLoadCallback(
        private val reference: WeakReference<RowAdapter.RowViewHolder>,
        private val row: FriendRow,
        private val containerView: View
) {
    fun onBitmapLoaded(drawable: BitmapDrawable) {
        reference.get()?.let {
            // check if this holder and item is still the same
            // as the holder could be reused by another item.
            if (it.item != row) return

            // The drawable is applied after the label is laid out; setCompoundDrawablesRelative
            // keeps the drawable's current bounds rather than its intrinsic size.
            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).afterLaidOut {
                TextViewCompat.setCompoundDrawablesRelative(
                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel), drawable, null, null, null)
            }
        }
    }
}
