/*
 * Returns the "items" array of a response; getJSONArray throws JSONException when the key is
 * missing or does not hold an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal class ItemsArrayExtractor : Function1<JSONObject, JSONArray> {

	companion object {
		val instance = ItemsArrayExtractor()
	}
	override operator fun invoke(json: JSONObject): JSONArray = json.getJSONArray("items")
}
