/*
 * A row with no data that matches only itself, and its contents never count as changed.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object RewardRow : Row {
    override val layoutResId: Int = R.layout.fragment_game_list_reward

    override fun isTheSame(other: Row): Boolean = other is RewardRow
    override fun areContentsTheSame(other: Row): Boolean = true
}
