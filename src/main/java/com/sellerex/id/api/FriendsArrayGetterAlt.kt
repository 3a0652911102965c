/*
 * Reads the "friends" array under a nullable return type; a missing key throws JSONException.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object FriendsArrayGetterAlt : (JSONObject) -> JSONArray? {
    override fun invoke(it: JSONObject): JSONArray? = it.getJSONArray("friends")
}
