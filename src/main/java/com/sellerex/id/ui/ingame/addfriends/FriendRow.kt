/*
 * Wraps a friend and their acquaintance relationship as a list row that binds to the
 * friend-request item layout, reading the account, image and name from the friend and the
 * timestamp from the relationship. Two comparisons decide whether two rows stand for the same
 * account and whether their shown fields match.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

data class FriendRow(val friend: IdFriendInfo,
                     val relationship: IdRelationshipStatus.Acquaintance) : Row {

    val account: IdSocialAccount
        get() = friend.account

    val image: ProfileImage
        get() = friend.image

    val name: String?
        get() = friend.name

    // Prefers the hash tag derived from the SCID, falling back to the app account
    val tag: String?
        get() = account.scid?.let(HashTagCodeGenerator::toCode) ?: account.appAccount?.account

    val timestamp: Date
        get() = relationship.timestamp

    override val layoutResId: Int
        get() = R.layout.fragment_ingame_friend_requests_item_friend_request

    /**
     * Identity rests only on account equality, so a row whose name or timestamp changed still
     * counts as the same row.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.account == account
    }

    override fun areContentsTheSame(other: Row): Boolean {
        // Compares name, image and timestamp only; an argument that is not a FriendRow always
        // yields false.
        return other is FriendRow && name == other.name && image == other.image && timestamp == other.timestamp
    }
}
