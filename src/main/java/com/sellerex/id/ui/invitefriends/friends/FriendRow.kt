/*
 * Turns one friend's profile into a list row and derives the shown name, nickname and tag from it.
 * Identity is keyed on appAccount, but content equality compares only the shown fields and the
 * relationship fields, so changes such as a new imageUrl count as unchanged.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
    val appAccount: String,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
    val profile: IdPublicProfilePartial,
    val seen: Boolean = false
) : Row {
    val account: IdSocialAccount = profile.account

    /**
     * The profile name wins when scid is set; otherwise realname is used, then username. For
     * example, realname null and username "x" give "x".
     */
    val name: String? = if (profile.account.scid != null) profile.name else realname ?: username

    /**
     * This is null when it would repeat name, so the username appears at most once.
     */
    val gameNickname: String? = if (name == username) null else username

    override val layoutResId: Int = R.layout.fragment_ingame_friends_list_item_friend

    val tag: String?
        get() = profile.account.scid?.let { HashTagCodeGenerator.toCode(it) }

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.appAccount == appAccount
    }

    override fun areContentsTheSame(other: Row): Boolean {
        if (other !is FriendRow) return false

        return this.name == other.name &&
                this.gameNickname == other.gameNickname &&
                this.seen == other.seen &&
                this.profile.relationship == other.profile.relationship &&
                this.profile.blockIncomingFriendRequests == other.profile.blockIncomingFriendRequests
    }
}
