/*
 * Reads the "profiles" array, throwing JSONException if it is missing or not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object ProfilesArrayGetter : (JSONObject) -> JSONArray {
    override fun invoke(it: JSONObject): JSONArray = it.getJSONArray("profiles")
}
