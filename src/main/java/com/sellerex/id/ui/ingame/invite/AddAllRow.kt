package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.util.Row

/**
 * The "invite all" row at the top of the list; its count is read from the fragment on update.
 */
object AddAllRow : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_invite_to_play_list_item_invite_all

    override fun isTheSame(other: Row) = other == this

    override fun areContentsTheSame(other: Row) = other == this
}
