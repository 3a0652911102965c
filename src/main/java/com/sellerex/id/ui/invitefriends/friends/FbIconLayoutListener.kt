/*
 * On each layout change of the observed view, recomputes the radius of a row's exclamation mark
 * relative to its icon.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.RowAdapter

internal class FbIconLayoutListener(
        private val holder: RowAdapter.RowViewHolder
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
        // Posting defers the update until after the current layout pass, so the views report
        // finished sizes.
        view.post {
            val indicator = holder.containerView.findViewById<ImageView>(R.id.friendFbExclamationMark)
            val icon = holder.containerView.findViewById<ImageView>(R.id.friendFbIcon)

            IndicatorUtil.updateRadius(indicator, icon)
        }
    }

}
