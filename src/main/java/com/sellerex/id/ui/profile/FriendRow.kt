/*
 * Wraps one friend record as a list row that exposes its account, image, name and display tag.
 * Rows count as the same item when their accounts match, and as unchanged when name, image and
 * pending state match.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

internal data class FriendRow(
    val friend: IdFriendInfo
) : Row {
    val account: IdSocialAccount get() = friend.account
    val image: ProfileImage get() = friend.image
    val name: String? get() = friend.name
    /**
     * True for every relationship except full friends.
     */
    val pending: Boolean get() = friend.relationship !is IdRelationshipStatus.Acquaintance.Friends

    /**
     * Uses the code made from scid when that gives a value, and otherwise the app account name;
     * null if neither exists.
     */
    val tag: String? get() =
        account.scid?.let { HashTagCodeGenerator.toCode(it) }
            ?: account.appAccount?.account

    override val layoutResId: Int get() = R.layout.fragment_profile_list_item_friend

    override fun isTheSame(other: Row): Boolean =
        other is FriendRow && other.account == account

    override fun areContentsTheSame(other: Row): Boolean =
        other is FriendRow && (
                name == other.name &&
                        image == other.image &&
                        pending == other.pending
                )
}
