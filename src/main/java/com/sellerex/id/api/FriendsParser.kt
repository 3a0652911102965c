/*
 * Wraps the companion's parse, turning a JSON array into friends or null.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriends

import org.json.JSONArray

internal class FriendsParser(private val companion: IdFriends.Companion) : (JSONArray) -> IdFriends? {
    override fun invoke(p1: JSONArray): IdFriends? = companion.parse(p1)
}
