/*
 * Models an in-game friend and derives the social account that identifies it.
 */
package com.sellerex.id

import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdSocialAccount

data class IdIngameFriend(
    val appAccount: String,
    val supercellId: String?,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean
) {
    /**
     * Computed once on first read: a non-null supercellId, even an empty one, gives Scid;
     * otherwise appAccount is paired with the configured app. Because it is declared in the body,
     * equals and copy skip it.
     */
    val account: IdSocialAccount by lazy {
        supercellId?.let { IdSocialAccount.Scid(it) }
                ?: IdSocialAccount.AppAccount(IdAppAccount(appAccount, SupercellId.sharedServices.configuration.app))
    }

    fun copyWithEmptyStringsAsNulls(): IdIngameFriend {
        return copy(
            supercellId = supercellId.nullIfEmpty(),
            username = username.nullIfEmpty(),
            realname = realname.nullIfEmpty(),
            imageUrl = imageUrl.nullIfEmpty()
        )
    }
}
