/*
 * Holds two sets of string identifiers and converts them to and from a JSONObject with one JSON
 * array per set, so toJSONObject output reads back through the JSONObject constructor.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class ClientState(
    val seenInGameFriends: Set<String> = emptySet(),
    val seenNewGames: Set<String> = emptySet()
) {
    fun toJSONObject() = JSONObject().apply {
        put("seenInGameFriends", JSONArray().apply { seenInGameFriends.forEach { put(it) } })
        put("seenNewGames", JSONArray().apply { seenNewGames.forEach { put(it) } })
    }

    /**
     * A missing or non-array key yields an empty set, non-string entries are dropped, and
     * duplicates collapse.
     */
    constructor(data: JSONObject) : this(
        seenInGameFriends = data.optJSONArray("seenInGameFriends")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }.toSet()
        } ?: emptySet(),
        seenNewGames = data.optJSONArray("seenNewGames")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }.toSet()
        } ?: emptySet()
    )
}
