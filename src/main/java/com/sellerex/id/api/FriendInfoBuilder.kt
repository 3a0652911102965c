/*
 * Merges the game's friend list with public profiles parsed from JSON arrays, giving one
 * IdIngameFriendInfo per friend in list order; a friend without a parsed profile gets a partial
 * built from its account alone.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import org.json.JSONArray

private class FriendInfoBuilder(private val friends: List<IdIngameFriend>) : Function1<List<JSONArray>, List<IdIngameFriendInfo>> {

    override fun invoke(data: List<JSONArray>): List<IdIngameFriendInfo> {
        // If parsed entries repeat an account, associateBy keeps the last one.
        val profileInfos = data.flatMap { IdPublicProfilePartial.parse(it) }.associateBy { it.account }

        return friends.map { friend ->
            val profileInfo = profileInfos[friend.account] ?: IdPublicProfilePartial(friend.account)
            IdIngameFriendInfo(
                friend.appAccount,
                friend.username,
                friend.realname,
                friend.imageUrl,
                friend.isFacebookFriend,
                profileInfo
            )
        }
    }
}
