package com.sellerex.id.util

import com.sellerex.id.R

/**
 * Empty space at the top of a list, before its first card.
 */
object TopRow : Row {

    override val layoutResId = R.layout.list_item_space

    override fun isTheSame(other: Row) = other == this

    override fun areContentsTheSame(other: Row) = true
}
