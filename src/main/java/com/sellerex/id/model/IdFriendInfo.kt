/*
 * Builds friend records from server JSON or from a public profile, and parses a JSON array into a
 * list of them. The JSON constructor reads each field with opt lookups and type-checked casts, so
 * missing or mistyped fields fall back to null, Strangers, zero, false or an empty list. The list
 * parser skips non-object entries and any entry whose parsing throws a JSON, parse or argument
 * exception, logging a warning for each failure.
 */
package com.sellerex.id.model

import android.util.Log

import java.text.ParseException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdFriendInfo(
    val account: IdSocialAccount,
    val name: String?,
    val image: ProfileImage,
    val presence: IdPresenceStatusOld?,
    val relationship: IdRelationshipStatus,
    val mutualFriends: Int,
    val blockIncomingFriendRequests: Boolean,
    val connectedSystems: List<String>
) {

    constructor(jsonObject: JSONObject) : this (
        IdSocialAccount.parse(jsonObject),
        jsonObject.opt("name") as? String,
        ProfileImage.create(
            jsonObject.opt("avatarImage") as? String,
            jsonObject.opt("imageURL") as? String
        ),
        (jsonObject.optJSONObject("presence"))?.let {
            IdPresenceStatusOld(it)
        },
        jsonObject.optJSONObject("relationship")?.let {
            IdRelationshipStatus.parseJson(it)
        } ?: IdRelationshipStatus.Strangers,
        jsonObject.optInt("mutualFriends", 0),
        (jsonObject.opt("blockIncomingFriendRequests") as? Boolean) ?: false,
        (jsonObject.optJSONArray("connectedSystems"))?.let {
            (0 until it.length()).mapNotNull { i -> it.opt(i) as? String }
        } ?: emptyList()
    )

    /**
     * A public profile carries no mutual-friend count, so it is set to 0, and its connected
     * systems are reduced to their game strings.
     */
    constructor(data: IdPublicProfile) : this (
        data.account,
        data.name,
        data.image,
        data.presence,
        data.relationship,
        0,
        data.blockIncomingFriendRequests,
        data.connectedSystems.map { it.game }
    )

    companion object {
        // Keeps input order; a malformed entry is dropped rather than failing the whole list, so
        // three array items with one bad object yield two records.
        fun parse(data: JSONArray): List<IdFriendInfo> {
            return (0 until data.length()).mapNotNull { i ->
                try {
                    (data.optJSONObject(i))?.let {
                        IdFriendInfo(it)
                    }
                } catch (e: JSONException) {
                    Log.w("IdFriendInfo", "JSON Parse error ${e.localizedMessage}")
                    null
                } catch (e: ParseException) {
                    Log.w("IdFriendInfo", "JSON Parse error ${e.localizedMessage}")
                    null
                } catch (e: IllegalArgumentException) {
                    Log.w("IdFriendInfo", "JSON Parse error ${e.localizedMessage}")
                    null
                }
            }
        }
    }
}
