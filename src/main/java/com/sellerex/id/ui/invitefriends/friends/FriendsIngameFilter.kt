/*
 * Takes the app's in-game friend list, drops every entry whose account is already among the user's
 * friends or sent invites, and asks the social API to resolve the remaining entries.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo


import kotlinx.coroutines.Deferred

internal object FriendsIngameFilter : Function1<IdFriends, Deferred<List<IdIngameFriendInfo>>> {
    override fun invoke(friends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
        val ingameFriends = SupercellId.ingameFriends
        val socialAccounts = (friends.friends + friends.sentInvites).map { it.account }.toSet()
        return SupercellId.sharedServices.socialApi.getIngameFriends(ingameFriends.filterNot { socialAccounts.contains(it.account) })
    }
}
