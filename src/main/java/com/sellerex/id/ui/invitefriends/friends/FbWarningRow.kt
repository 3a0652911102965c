/*
 * A singleton list row for a Facebook warning; it is the same as, and equal to, only itself.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

object FbWarningRow : Row {
    override val layoutResId: Int = R.layout.fragment_ingame_friends_list_item_fb_warning

    override fun isTheSame(other: Row) = other == this

    override fun areContentsTheSame(other: Row) = other == this
}
