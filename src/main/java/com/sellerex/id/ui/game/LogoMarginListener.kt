/*
 * Layout-change listener that stretches the logo background past the padding of the view it
 * watches. It sets negative margins equal to that view's largest horizontal padding and largest
 * vertical padding.
 */
package com.sellerex.id.ui.game

import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams

private class LogoMarginListener(private val containerView: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val logoBackground = containerView.findViewById<ImageView>(R.id.logo_background)
        val lp = logoBackground.marginLayoutParams
        if (lp != null) {
            // For example, paddingLeft 16 and paddingRight 24 give a margin of -24 on both the
            // left and right sides.
            val padding = maxOf(v!!.paddingLeft, v.paddingRight) * -1
            val verticalPadding = maxOf(v.paddingTop, v.paddingBottom) * -1
            // Params are reassigned only when a margin differs, so an unchanged layout does not
            // trigger another layout pass.
            if (lp.leftMargin != padding
                    || lp.rightMargin != padding
                    || lp.topMargin != verticalPadding
                    || lp.bottomMargin != verticalPadding
            ) {
                lp.leftMargin = padding
                lp.rightMargin = padding
                lp.topMargin = verticalPadding
                lp.bottomMargin = verticalPadding
                val logoBackground = containerView.findViewById<ImageView>(R.id.logo_background)
                logoBackground.layoutParams = lp
            }
        }
    }
}
