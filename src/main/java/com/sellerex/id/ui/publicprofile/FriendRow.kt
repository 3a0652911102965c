/*
 * A friend row on a public profile: two rows are the same item when they hold equal accounts, and
 * their contents are compared separately.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(val account: IdSocialAccount,
                     val name: String?,
                     val image: ProfileImage,
                     val relationship: IdRelationshipStatus,
                     val mutualFriends: Int,
                     val blockIncomingFriendRequests: Boolean) : Row {

    override fun isTheSame(other: Row) = other is FriendRow && other.account == account

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) {
            return false
        }
        // Only the name, the relationship's class and the mutual friend count are compared, so
        // changes to the image or to the block flag do not count as content changes.
        return name == other.name
                && relationship::class.java == other.relationship::class.java
                && mutualFriends == other.mutualFriends
    }

    override val layoutResId = R.layout.fragment_public_profile_list_item_friend

    /**
     * Gives the hashtag code of scid when it is set, otherwise the app account name, otherwise
     * null.
     */
    val tag: String? get() = account.scid?.let(HashTagCodeGenerator::toCode) ?: account.appAccount?.account
}
