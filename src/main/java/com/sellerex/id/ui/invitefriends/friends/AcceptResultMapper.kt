/*
 * Maps failed entries of a per-account accept result to the app account of the matching row,
 * giving app account to exception.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class AcceptResultMapper(
    private val list: List<FriendRow>
): (Map<IdSocialAccount, Either<IdPublicProfile?, Exception?>>) -> Map<String, Exception> {
    override fun invoke(v: Map<IdSocialAccount, Either<IdPublicProfile?, Exception?>>): Map<String, Exception> {
        val accountFriends = list.map { it.profile.account to it.appAccount }.toMap()
        // Failures are entries whose right side is non-null; failures for accounts with no
        // matching row in list are dropped below.
        val accountErrors = v.entries.filter { it.value.right != null }.map { it.key to it.value.right!! }.toMap()
        return accountErrors.mapNotNull {
            val appAccount = accountFriends[it.key]
            if (appAccount != null) return@mapNotNull appAccount to it.value else return@mapNotNull null
        }.toMap()
    }
}
