/*
 * Maps a claim-complete response to a Boolean that is true for every input, because alwaysTrue
 * never reads the JSON.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ClaimCompleteResult : Function1<JSONObject, Boolean> {

	companion object {
		val instance = ClaimCompleteResult()
	}
	override operator fun invoke(json: JSONObject): Boolean = alwaysTrue(json)

	private fun alwaysTrue(json: JSONObject): Boolean = true
}
