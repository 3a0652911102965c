package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

/**
 * An online friend who can be invited; gameNickname and score come from the friend's presence in
 * this game.
 */
data class FriendRow(
    val friend: IdFriendInfo,
    val gameNickname: String?,
    val score: Int?,
    val scoreDigits: Int
) : Row {
    val account get() = friend.account
    val name get() = friend.name
    val image get() = friend.image

    val tag: String?
        get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account

    override val layoutResId: Int = R.layout.fragment_ingame_invite_to_play_list_item_friend

    override fun isTheSame(other: Row) = other is FriendRow && other.account == account

    override fun areContentsTheSame(other: Row) = other == this
}
