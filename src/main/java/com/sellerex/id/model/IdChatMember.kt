/*
 * Holds a chat member's identifiers, name and optional images, built from a JSONObject.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdChatMember(
    val senderId: String,
    val scid: String?,
    val name: String,
    val avatarImage: String?,
    val imageURL: String?
) {
    /**
     * getString throws if id or name is absent; other fields become null unless strings.
     */
    constructor(jsonObject: JSONObject) : this(
        senderId = jsonObject.getString("id"),
        scid = jsonObject.opt("scid") as? String,
        name = jsonObject.getString("name"),
        avatarImage = jsonObject.opt("avatarImage") as? String,
        imageURL = jsonObject.opt("imageURL") as? String
    )
}
