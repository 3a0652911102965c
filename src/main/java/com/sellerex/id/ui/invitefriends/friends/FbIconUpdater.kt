/*
 * Recomputes the exclamation mark's radius from the icon using the held holder's views; the view
 * argument is ignored and both views are looked up by id on each call.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

internal class FbIconUpdater(
        private val holder: RowAdapter.RowViewHolder
) {
    fun updateFbRadius(it: View) {
        val indicator = holder.containerView.findViewById<ImageView>(R.id.fbExclamationMark)
        val imageView = holder.containerView.findViewById<ImageView>(R.id.fbIcon)
        IndicatorUtil.updateRadius(indicator, imageView)
    }
}
