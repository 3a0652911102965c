/*
 * Wraps one game as a list row. It matches rows holding an equal game and counts as changed only
 * when the connected flag differs.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGame
import com.sellerex.id.util.Row

internal data class GameRow(
    val game: IdGame
) : Row {

    override val layoutResId: Int get() = R.layout.fragment_profile_list_item_game
    override fun areContentsTheSame(other: Row): Boolean = other is GameRow && other.game.isConnected == game.isConnected
    override fun isTheSame(other: Row): Boolean = other is GameRow && other.game == game
}
