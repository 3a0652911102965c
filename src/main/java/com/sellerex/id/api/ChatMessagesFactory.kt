/*
 * Builds chat messages by passing the whole JSON object to their constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdChatMessages

import org.json.JSONObject

internal object ChatMessagesFactory : (JSONObject) -> IdChatMessages {
    override fun invoke(p1: JSONObject): IdChatMessages = IdChatMessages(p1)
}
