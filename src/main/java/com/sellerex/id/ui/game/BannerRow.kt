/*
 * Stateless singleton row for the game-list banner layout; it matches any BannerRow, and its
 * contents always compare equal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object BannerRow : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_game_list_banner

    override fun isTheSame(other: Row): Boolean {
        return other is BannerRow
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return true
    }
}
