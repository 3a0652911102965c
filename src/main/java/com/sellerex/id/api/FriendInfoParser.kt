/*
 * Adapts the companion's parse into a function that turns a JSON array into a list of
 * possibly-null friend entries.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo

import org.json.JSONArray

internal class FriendInfoParser(private val companion: IdFriendInfo.Companion) :
    (JSONArray) -> List<IdFriendInfo?> {
    override fun invoke(p1: JSONArray): List<IdFriendInfo?> = companion.parse(p1)
}
