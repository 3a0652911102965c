/*
 * List row for a friend in a game ranking, holding the account, display name, image, relationship,
 * game nickname and score. A row's identity is its account, while content equality checks the
 * other shown fields, so a changed score or name counts as the same row with new contents.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

data class FriendRow(
        val account: IdSocialAccount,
        override val name: String?,
        val image: ProfileImage,
        val relationship: IdRelationshipStatus,
        val gameNickname: String?,
        override val score: Int?,
        val scoreDigits: Int
) : com.sellerex.id.ui.game.RankingRow {

    override val layoutResId: Int
        get() = R.layout.fragment_game_list_friend

    override fun isTheSame(other: Row): Boolean {
        return other is FriendRow && other.account == account
    }

    /**
     * The account is left out here because isTheSame already matches rows by account.
     */
    override fun areContentsTheSame(other: Row): Boolean {
        return other is FriendRow
                && other.name == name
                && other.image == image
                && other.relationship == relationship
                && other.gameNickname == gameNickname
                && other.score == score
                && other.scoreDigits == scoreDigits
    }

    /**
     * Prefers a code built from scid; when scid is null it falls back to the app account's
     * account, which may also be null.
     */
    override val tag: String? get() {
        return account.scid?.let { HashTagCodeGenerator.toCode(it) }
                ?: account.appAccount
                        ?.account
    }
}
