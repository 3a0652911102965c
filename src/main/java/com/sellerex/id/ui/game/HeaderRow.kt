/*
 * Stateless singleton row for the game-list header layout; it matches any HeaderRow, and its
 * contents always compare equal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object HeaderRow : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_game_list_header

    override fun isTheSame(other: Row): Boolean {
        return other is HeaderRow
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return true
    }
}
