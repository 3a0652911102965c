/*
 * Holds one chat message and builds it from JSON, reading the timestamp as epoch milliseconds.
 */
package com.sellerex.id.model

import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class IdChatMessage(val senderId: String, val messageId: String, val timestamp: Date, val message: String) {

    /**
     * Throws JSONException when any key is absent or timestamp isn't numeric.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject): this(
        senderId = jsonObject.getString("senderId"),
        messageId = jsonObject.getString("id"),
        timestamp = Date(jsonObject.getLong("timestamp")),
        message = jsonObject.getString("message")
    )
}
