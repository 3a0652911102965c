/*
 * A header row with no data, where both checks use reference identity, so only this singleton
 * matches.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object TopFriendsHeaderRow : Row {
    override val layoutResId: Int = R.layout.fragment_game_list_top_friends_header

    override fun isTheSame(other: Row): Boolean = this === other
    override fun areContentsTheSame(other: Row): Boolean = this === other
}
