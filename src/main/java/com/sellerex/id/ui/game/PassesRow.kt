/*
 * Wraps a list of passes as one row, and any two PassesRow values count as the same item.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Row

data class PassesRow(val passes: List<IdShopItem>) : Row {
    override fun isTheSame(other: Row): Boolean = other is PassesRow

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is PassesRow) {
            return false
        }
        // List equality compares elements in order, so reordered passes count as changed contents.
        return other.passes == passes
    }

    override val layoutResId: Int = R.layout.fragment_game_list_passes
}
