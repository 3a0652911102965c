/*
 * Combines a fixed list of in-game friends with public profiles parsed from several JSON arrays.
 * It returns one IdIngameFriendInfo per friend, in the list's order.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import org.json.JSONArray

internal class IngameFriendMerger(private val friends: List<IdIngameFriend>) : (List<JSONArray>) -> List<IdIngameFriendInfo> {

    override fun invoke(data: List<JSONArray>): List<IdIngameFriendInfo> {
        // All arrays are flattened into one map keyed by account. If two profiles share an
        // account, the later one replaces the earlier, because associateByTo overwrites existing
        // keys.
        val profiles = data.flatMap { IdPublicProfilePartial.parse(it) }
                .associateByTo(mutableMapOf(), IdPublicProfilePartial::account)
        return friends.map { friend ->
            // Friends without a fetched profile get an empty partial profile for their account
            val profile = profiles[friend.account] ?: IdPublicProfilePartial(friend.account)
            IdIngameFriendInfo(
                    friend.appAccount,
                    friend.username,
                    friend.realname,
                    friend.imageUrl,
                    friend.isFacebookFriend,
                    profile
            )
        }
    }
}
