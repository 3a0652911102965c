/*
 * Wraps one season as a row, and any two SeasonRow values count as the same item.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.Row

data class SeasonRow(val season: IdSeason) : Row {
    override val layoutResId: Int = R.layout.fragment_game_list_season

    override fun isTheSame(other: Row): Boolean = other is SeasonRow
    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is SeasonRow) {
            return false
        }
        // Contents differ only when the two seasons are unequal by their own equals.
        return other.season == season
    }
}
