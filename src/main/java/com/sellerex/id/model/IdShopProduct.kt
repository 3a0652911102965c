/*
 * Holds a shop product's game id, localised title and description, and three image URLs, built
 * from a JSON object or from a websocket protocol message, with both constructors delegating to
 * the primary one.
 */
package com.sellerex.id.model

import org.json.JSONObject
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct as IdShopProductMessage

data class IdShopProduct(
        val game: String,
        val title: Map<String, String>,
        val description: Map<String, String>,
        val imageURL: String,
        val backgroundImageURL: String,
        val logoImageURL: String
) {
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("application"),
            jsonObject.getLocalisationsMap("title"),
            jsonObject.getLocalisationsMap("description"),
            jsonObject.getString("imageURL"),
            jsonObject.getString("backgroundImageURL"),
            jsonObject.getString("logoImageURL")
    )

    /**
     * Every string field must be non-empty, because takeIf turns an empty value into null and the
     * !! then throws NullPointerException.
     */
    constructor(message: IdShopProductMessage) : this(
            message.application.takeIf { it.isNotEmpty() }!!,
            message.titleMap,
            message.descriptionMap,
            message.imageUrl.takeIf { it.isNotEmpty() }!!,
            message.backgroundImageUrl.takeIf { it.isNotEmpty() }!!,
            message.logoImageUrl.takeIf { it.isNotEmpty() }!!
    )

    override fun toString(): String {
        // Uses the "en" entry if present, else the first map entry; an empty map without "en"
        // throws NoSuchElementException.
        return "IdShopProduct(game=$game title=${title["en"] ?: title.values.first()}, description=${description["en"] ?: description.values.first()})"
    }
}
