/*
 * Describes an account's presence and its status in the current game.
 */
package com.sellerex.id

import com.sellerex.id.model.IdSocialAccount

data class IdPresence(
    val account: IdSocialAccount,
    val systemName: String?,
    val localizedStatus: String?,
    val currentGameOnline: Boolean,
    val currentGameUsername: String?,
    val currentGameScore: Int?,
    val currentGameData: Array<CustomDataEntry>?
) {
    /**
     * Both getters read through account on each access, so they always match it.
     */
    val appAccount: String?
        get() = account.appAccount?.account
    val supercellId: String?
        get() = account.scid

    data class CustomDataEntry(
        val key: String,
        val value: String
    )
}
