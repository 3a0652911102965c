/*
 * A list row that shows a section title by text key; identity and contents both compare only
 * titleKey, so a new key makes it a different item.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class SectionHeaderRow(
        val titleKey: String
) : Row {
    override val layoutResId = R.layout.list_item_section_header

    override fun isTheSame(other: Row) = other is SectionHeaderRow && other.titleKey == titleKey

    override fun areContentsTheSame(other: Row) = if (other is SectionHeaderRow) {
        titleKey == other.titleKey
    } else false
}
