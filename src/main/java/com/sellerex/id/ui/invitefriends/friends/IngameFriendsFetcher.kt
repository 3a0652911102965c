/*
 * Starts an async lookup of ingame friends who are neither current friends nor already invited, by
 * removing their accounts before calling the social API.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo

import kotlinx.coroutines.Deferred

internal object IngameFriendsFetcher: (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
    override fun invoke(idFriends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
        val ingameFriends = SupercellId.ingameFriends
        // Accounts go into a set so each filter check is a hash lookup.
        return (idFriends.friends + idFriends.sentInvites)
                .map { it.account }.toSet().let { ids ->
                    SupercellId.sharedServices.socialApi.getIngameFriends(ingameFriends.filter { !ids.contains(it.account) }) }
    }
}
