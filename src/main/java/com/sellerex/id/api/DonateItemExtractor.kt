/*
 * Pulls the nested "item" object out of a donate response; getJSONObject throws JSONException when
 * the key is absent or not an object.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class DonateItemExtractor : Function1<JSONObject, JSONObject> {

	companion object {
		val instance = DonateItemExtractor()
	}
	override operator fun invoke(json: JSONObject): JSONObject = json.getJSONObject("item")
}
