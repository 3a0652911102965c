/*
 * Wraps a friend's info as a list row with its own layout, exposing account, name, image, a
 * display tag and a time read from the relationship status; rows match by account, and contents
 * compare name, image and stored time.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

internal data class FriendRequestReceivedRow(val friend: IdFriendInfo): Row {
    override val layoutResId = R.layout.fragment_ingame_friend_requests_item_friend_request

    override fun isTheSame(other: Row): Boolean {
        if (other !is FriendRequestReceivedRow) return false
        return other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRequestReceivedRow) return false
        // Uses storedTimestamp rather than timestamp, so two rows that both fall back to their
        // creation time don't differ merely because they were built at different moments.
        return name == other.name && image == other.image && storedTimestamp == other.storedTimestamp
    }

    val account: IdSocialAccount get() = friend.account
    val image: ProfileImage get() = friend.image
    val name get() = friend.name
    /**
     * Uses the scid coded by HashTagCodeGenerator first, then the app account's account, and is
     * null when neither exists.
     */
    val tag get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    /**
     * Only an Acquaintance status with a timestamp gives a stored time. Otherwise the time the
     * row was created is used.
     */
    val timestamp: Date = storedTimestamp ?: Date()

    private val storedTimestamp: Date? get() =
        (friend.relationship as? IdRelationshipStatus.Acquaintance)?.timestamp
}
