/*
 * A donate list header with no data, where both checks hold only when the other row is this
 * singleton.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.util.Row

object HeaderRow : Row {
    override val layoutResId: Int = R.layout.fragment_donate_list_header

    override fun isTheSame(other: Row): Boolean = other == this
    override fun areContentsTheSame(other: Row): Boolean = other == this
}
