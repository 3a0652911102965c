/*
 * Ranking row model for the player's own entry, which the list's diffing compares through
 * isTheSame and areContentsTheSame.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.Row

/**
 * The player's own entry in the game page's ranking.
 */
data class OwnRow(
        val account: IdSocialAccount,
        override val name: String?,
        val image: MyProfileImage,
        val gameNickname: String?,
        override val score: Int?,
        val scoreDigits: Int
) : RankingRow {

    override val layoutResId: Int
        get() = R.layout.fragment_game_list_own

    /**
     * Any two OwnRow values count as the same item whatever their account, so a changed score or
     * name shows up as a content change.
     */
    override fun isTheSame(other: Row): Boolean {
        return other is OwnRow
    }

    override fun areContentsTheSame(other: Row): Boolean {
        return other == this
    }

    /**
     * Uses the hash-tag code built from scid, falls back to the app account name, and is null when
     * neither exists.
     */
    override val tag: String?
        get() = account.scid?.let { HashTagCodeGenerator.toCode(it) } ?: account.appAccount?.account
}
