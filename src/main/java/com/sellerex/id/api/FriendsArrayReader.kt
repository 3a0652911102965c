/*
 * Returns the "friends" array of a JSON object. getJSONArray throws JSONException if it is absent
 * or not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object FriendsArrayReader : (JSONObject) -> JSONArray {

    override fun invoke(object_: JSONObject): JSONArray {
        return object_.getJSONArray("friends")
    }
}
