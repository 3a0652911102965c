/*
 * Handles a tap on an FAQ title row by toggling its description, then logs a click labelled with
 * the English title, with value 1 if isExpanded reports true after the toggle and 0 otherwise.
 */
package com.sellerex.id.ui.faq

import android.view.View

import com.sellerex.id.SupercellId

import com.sellerex.id.R
import com.sellerex.id.view.ExpandableFrameLayout

internal class FaqItemClickListener(private val itemRow: View, private val titleEnglish: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        itemRow.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).toggle()
        val analytics = SupercellId.sharedServices.analytics
        analytics.trackEvent("FAQ", "click", titleEnglish,
                value = if (itemRow.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).isExpanded) 1L else 0L
        )
    }
}
