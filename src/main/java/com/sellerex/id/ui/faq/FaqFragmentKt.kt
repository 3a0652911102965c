/*
 * Scrolls a NestedScrollView down so a child's bottom, plus extra padding, becomes visible,
 * covering an eased fraction f of the remaining distance.
 */
package com.sellerex.id.ui.faq

import android.graphics.Rect
import android.view.View

import androidx.core.widget.NestedScrollView

import com.sellerex.id.constants.bezierEaseOutVeryStrong

import kotlin.math.roundToInt

internal fun scrollToShow(scrollView: NestedScrollView, child: View, extraDescriptionBottomPadding: Int, f: Float) {
    scrollView.post {
        val targetRect = Rect(0, 0, 0, child.height)
        scrollView.offsetDescendantRectToMyCoords(child, targetRect)
        // Example: with bottom 1500, padding 40 and height 1000, the target is 540; from scrollY
        // 300 the view moves to 300 + 240 × eased(f).
        val newStep = targetRect.bottom + extraDescriptionBottomPadding - scrollView.height
        if (newStep > scrollView.scrollY) {
            scrollView.scrollTo(0,
                    (scrollView.scrollY + (newStep - scrollView.scrollY) * bezierEaseOutVeryStrong.getInterpolation(f)).roundToInt())
        }
    }
}
