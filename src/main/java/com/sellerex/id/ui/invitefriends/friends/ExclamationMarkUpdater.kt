/*
 * Resizes a row's new-friend indicator to fit its friend image once the row view is laid out; the
 * passed view is ignored and both views come from the held holder.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

internal class ExclamationMarkUpdater(
        private val holder: RowAdapter.RowViewHolder
) {
    fun onViewLaidOut(it: View) {
        val indicator = holder.containerView.findViewById<ImageView>(R.id.newFriendIndicator)
        val imageView = holder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
        IndicatorUtil.updateSize(indicator, imageView)
    }

}
