/*
 * Turns a JSON array of shop items into IdShopItems by passing the array to the parse function of
 * the IdShopItems companion supplied to the constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItems
import org.json.JSONArray

internal class ShopItemsParser(val companion: IdShopItems.Companion) : Function1<JSONArray, IdShopItems> {

	override operator fun invoke(json: JSONArray): IdShopItems = this.companion.parse(json)
}
