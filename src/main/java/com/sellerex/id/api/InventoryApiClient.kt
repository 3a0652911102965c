/*
 * Wraps inventory actions under a "v2" path on top of BaseApiClient. Each call posts a named
 * action with its parameters and chains then steps on the returned Deferred. Item calls pass the
 * reply through handleResponseData, pick the "item" object or "items" array, and build model
 * objects. Yes/no calls run handleResponse and resolve to true. The base URL and token can be
 * swapped later through update, which keeps the same versioned path.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

internal open class InventoryApiClient(url: String, token: String?) :
    BaseApiClient("$url/$API_VERSION", token) {

    companion object {
        const val API_VERSION = "v2"
    }

    /**
     * Appends API_VERSION just as the constructor does, so a client moved to a new base still
     * targets the versioned path: "base" becomes "base/v2".
     */
    fun update(url: String, bearerToken: String?) {
        updateInternal("$url/$API_VERSION", bearerToken)
    }

    fun acceptDonation(shopItem: IdShopItem): Deferred<IdShopItem> =
        post(
            "items.accept", mapOf(
                "itemId" to shopItem.id
            )
        ).then {
            handleResponseData(it)
        }.then { response ->
            response.getJSONObject("item")
        }.then { item ->
            IdShopItem(item)
        }

    fun claimShopItem(productId: String): Deferred<IdShopItem> =
        post(
            "items.claim", mapOf(
                "productId" to productId
            )
        ).then {
            handleResponseData(it)
        }.then { response ->
            response.getJSONObject("item")
        }.then { item ->
            IdShopItem(item)
        }

    /**
     * Resolves to true once handleResponse has run on the reply; whatever handleResponse returns
     * is dropped.
     */
    fun completeClaim(claimToken: String): Deferred<Boolean> =
        post(
            "items.claimComplete", mapOf(
                "claimToken" to claimToken
            )
        ).then { response ->
            handleResponse(response)
        }.then { true }

    fun donateShopItem(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> =
        post(
            "items.donate", mapOf(
                "application" to game,
                "itemType" to type.value,
                "scid" to scid
            )
        ).then {
            handleResponseData(it)
        }.then { response ->
            response.getJSONObject("item")
        }.then { item ->
            IdShopItem(item)
        }

    /**
     * Sends no parameters, and hands the whole "items" array to IdShopItems.parse rather than one
     * object to IdShopItem.
     */
    fun getShopItems(): Deferred<IdShopItems> =
        post("items.list")
            .then {
                handleResponseData(it)
            }.then { response ->
                response.getJSONArray("items")
            }.then { items ->
                IdShopItems.parse(items)
            }

    fun rejectDonation(shopItem: IdShopItem): Deferred<Boolean> =
        post(
            "items.reject", mapOf(
                "itemId" to shopItem.id
            )
        ).then { response ->
            handleResponse(response)
        }.then { true }

}
