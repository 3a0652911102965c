/*
 * A divider list row: rows match by layout id alone, and any match counts as having unchanged
 * content.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class DividerRow(
    override val layoutResId: Int = R.layout.list_item_divider
) : Row {
    override fun isTheSame(other: Row): Boolean {
        return other.layoutResId == layoutResId
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return true
    }
}
