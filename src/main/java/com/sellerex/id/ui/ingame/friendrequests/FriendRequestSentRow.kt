/*
 * Wraps a friend's info as a list row with its own layout, exposing account, name, image and a
 * display tag; rows match by account and compare contents by name and image only, with no time.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

internal data class FriendRequestSentRow(val friend: IdFriendInfo): Row {
    override val layoutResId = R.layout.fragment_ingame_friend_requests_item_friend_request_sent

    override fun isTheSame(other: Row): Boolean {
        if (other !is FriendRequestSentRow) return false
        return other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRequestSentRow) return false
        return name == other.name && image == other.image
    }

    val account: IdSocialAccount get() = friend.account
    val image: ProfileImage get() = friend.image
    val name get() = friend.name
    /**
     * Uses the scid coded by HashTagCodeGenerator, else the app account's account, else null.
     */
    val tag get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account
}
