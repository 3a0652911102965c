/*
 * Singleton row for the passes header layout; it matches only itself by equality, and its contents
 * always compare equal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

object PassesHeaderRow : Row {

    override val layoutResId: Int
        get() = R.layout.fragment_game_list_passes_header

    override fun isTheSame(other: Row): Boolean {
        return other == PassesHeaderRow
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return true
    }
}
