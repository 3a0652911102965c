/*
 * Builds pending friend requests either from JSON or from FriendRequestSender protocol messages.
 * The companion parse helpers turn a whole JSON array or message list into a list of requests.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.notifications.promotion.FriendRequestSender
import org.json.JSONArray
import org.json.JSONObject

data class IdPendingFriend(
    val scid: String,
    val name: String?,
    val image: ProfileImage
) {

    /**
     * scid is required, so getString throws if it is absent. A missing or non-string name or image
     * field becomes null.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        ProfileImage.create(
            data.opt("avatarImage") as? String,
            data.opt("imageURL") as? String
        )
    )

    /**
     * An empty sender name is mapped to null, so both constructors mark a missing name the same
     * way.
     */
    constructor(message: FriendRequestSender) : this(
        message.fromScid,
        message.name?.takeIf { it.isNotEmpty() },
        ProfileImage.create(message.image)
    )

    companion object {

        // Entries that are not objects are skipped, but an object without "scid" makes the whole
        // parse throw.
        fun parse(data: JSONArray): List<IdPendingFriend> =
            List(data.length()) { data.optJSONObject(it)?.let(::IdPendingFriend) }.filterNotNull()

        fun parse(data: List<FriendRequestSender>): List<IdPendingFriend> =
            data.map(::IdPendingFriend)
    }
}
