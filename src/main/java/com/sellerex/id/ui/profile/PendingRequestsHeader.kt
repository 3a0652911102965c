/*
 * A single header row for the pending friend requests list.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

object PendingRequestsHeader : Row {

    override fun isTheSame(other: Row) = other == PendingRequestsHeader

    /**
     * There is one shared instance, so its contents never change.
     */
    override fun areContentsTheSame(other: Row) = true

    override val layoutResId = R.layout.fragment_profile_list_item_friend_pending_header
}
