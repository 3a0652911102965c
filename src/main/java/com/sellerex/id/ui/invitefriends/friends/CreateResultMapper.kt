/*
 * Converts a create result keyed by social account into app account to exception, keeping only
 * entries that carry an exception and belong to a listed row.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class CreateResultMapper(
    private val list: List<FriendRow>
): (Map<IdSocialAccount, Either<Boolean?, Exception?>>) -> Map<String, Exception> {
    override fun invoke(v: Map<IdSocialAccount, Either<Boolean?, Exception?>>): Map<String, Exception> {
        val accountFriends = list.map { it.profile.account to it.appAccount }.toMap()
        // A false or null Boolean on the left is not a failure; only a non-null exception is.
        val accountErrors = v.entries.filter { it.value.right != null }.map { it.key to it.value.right!! }.toMap()
        return accountErrors.mapNotNull {
            val appAccount = accountFriends[it.key]
            if (appAccount != null) return@mapNotNull appAccount to it.value else return@mapNotNull null
        }.toMap()
    }
}
