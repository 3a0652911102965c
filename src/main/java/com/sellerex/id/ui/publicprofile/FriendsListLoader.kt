/*
 * Maps a social account to the deferred friends list from the shared social API; getFriends chains
 * it after the parent's account promise.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdSocialAccount

import kotlinx.coroutines.Deferred

internal object FriendsListLoader : (IdSocialAccount) -> Deferred<List<IdFriendInfo>> {
    override fun invoke(account: IdSocialAccount): Deferred<List<IdFriendInfo>> {
        return SupercellId.sharedServices.socialApi.getFriends(account)
    }
}
