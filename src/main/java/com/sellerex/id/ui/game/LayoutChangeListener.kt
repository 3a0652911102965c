/*
 * Keeps the logo background stretched past the observed view's padding. On each layout change it
 * sets every margin of the logo background image to the negated larger padding on that axis. It
 * reassigns the layout params only when some margin differs, so an unchanged layout requests no
 * new layout, and a background without margin params is left alone.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.max

private class LayoutChangeListener(private val containerView: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val layoutParams = containerView.findViewById<ImageView>(R.id.logo_background).marginLayoutParams
        if (layoutParams != null) {
            // For example, a left padding of 12 and a right padding of 8 give -12 for both side
            // margins.
            val hSpace = -max(v.paddingLeft, v.paddingRight)
            val vSpace = -max(v.paddingTop, v.paddingBottom)
            if (layoutParams.leftMargin != hSpace ||
                layoutParams.rightMargin != hSpace ||
                layoutParams.topMargin != vSpace ||
                layoutParams.bottomMargin != vSpace
            ) {
                layoutParams.leftMargin = hSpace
                layoutParams.rightMargin = hSpace
                layoutParams.topMargin = vSpace
                layoutParams.bottomMargin = vSpace
                containerView.findViewById<ImageView>(R.id.logo_background).layoutParams = layoutParams
            }
        }
    }
}
