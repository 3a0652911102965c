/*
 * Wraps a friend's info and an acquaintance relationship as a list row. Two rows count as the same
 * item when their accounts match, and as unchanged when name, image and relationship timestamp all
 * match.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row
import java.util.Date

internal data class FriendRequestRow(val friend: IdFriendInfo, val relationship: IdRelationshipStatus.Acquaintance) :
        Row {

    val account: IdSocialAccount get() = friend.account

    val image: ProfileImage get() = friend.image

    override val layoutResId = R.layout.fragment_messages_list_item_friend_request

    val name get() = friend.name

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRequestRow) return false

        return name == other.name && image == other.image && timestamp == other.timestamp
    }

    /**
     * Prefers a code built from scid, falls back to the app account's account string, and is null
     * when neither is present.
     */
    val tag: String? get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    val timestamp: Date get() = relationship.timestamp

    override fun isTheSame(other: Row): Boolean = other is FriendRequestRow && other.account == account
}
