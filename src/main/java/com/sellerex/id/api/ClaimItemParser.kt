/*
 * Builds an IdShopItem from an item JSON object that was already extracted; the shared instance
 * holds no state.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

internal class ClaimItemParser : Function1<JSONObject, IdShopItem> {

	companion object {
		val instance = ClaimItemParser()
	}
	override operator fun invoke(json: JSONObject): IdShopItem = IdShopItem(json)
}
