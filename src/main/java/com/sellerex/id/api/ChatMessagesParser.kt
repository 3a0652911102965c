/*
 * Makes an IdChatMessages by handing the whole JSON object to its constructor, with no checks
 * here.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdChatMessages

import org.json.JSONObject

internal object ChatMessagesParser : (JSONObject) -> IdChatMessages {

    override fun invoke(json: JSONObject): IdChatMessages  {
        return IdChatMessages(json)
    }
}
