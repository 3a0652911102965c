/*
 * One shared row instance, drawn with the friend-add item layout.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object AddFriends : Row {
    override val layoutResId: Int get() = R.layout.fragment_profile_list_item_friend_add
    override fun isTheSame(other: Row): Boolean = other == this
    /**
     * It holds no data, so its contents never differ.
     */
    override fun areContentsTheSame(other: Row): Boolean = true
}
