/*
 * Wraps IdFriendInfo's companion parse function so that it can be passed as a function from a JSON
 * array to a friend list.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo
import org.json.JSONArray

internal class FriendInfoListParser(private val parser: IdFriendInfo.Companion) : (JSONArray) -> List<IdFriendInfo> {
    override fun invoke(p1: JSONArray): List<IdFriendInfo> {
        return parser.parse(p1)
    }
}
