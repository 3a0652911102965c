/*
 * List row that shows a NormalizedError with the error list-item layout.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class ErrorRow(
    val error: NormalizedError
) : Row {

    override val layoutResId: Int = R.layout.list_item_error

    /**
     * Any two error rows count as the same item, and only areContentsTheSame compares their
     * errors, by data-class equality.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is ErrorRow
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is ErrorRow) { return false }
        return error == other.error
    }
}
