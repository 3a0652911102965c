/*
 * Resizes a row's online-status indicator against its friend image, as a function that receives a
 * view.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

internal class IndicatorSizeUpdater(private val holder: RowAdapter.RowViewHolder) : (View) -> Unit {

    /**
     * The passed view is not read; both views are looked up in the holder's container view on each
     * call.
     */
    override fun invoke(v: View) {
        IndicatorUtil.updateSize(
                holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator),
                holder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
        )
    }

}
