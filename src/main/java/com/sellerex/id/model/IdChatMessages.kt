/*
 * Turns a chat JSON payload into member and message lists. The JSONObject constructor hands the
 * "members" object and the "messages" array to the companion parsers. Each parser drops an entry
 * that isn't a JSON object or fails to build, and logs a warning for a build failure, so one bad
 * entry doesn't lose the rest.
 */
package com.sellerex.id.model

import android.util.Log
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdChatMessages(val members: List<IdChatMember>, val messages: List<IdChatMessage>) {

    /**
     * Throws only when "members" isn't an object or "messages" isn't an array.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject):
            this(
                members = parseMembers(data = data.getJSONObject("members")),
                messages = parseMessages(data = data.getJSONArray("messages"))
            )

    companion object {

        // Reads every value of the members object, ignoring its keys. Order follows the object's
        // key iteration.
        fun parseMembers(data: JSONObject): List<IdChatMember> =
            data.keys().iterator().asSequence()
                .mapNotNull {
                    try {
                        // A value that isn't a JSONObject, such as a string or number, yields null
                        // and is skipped without a log.
                        data[it].takeIf { json -> json is JSONObject }?.let { json -> IdChatMember(json as JSONObject) }
                    }
                    catch (jsonException: JSONException) {
                        Log.w("IdChatMessage", "JSON Parse error " + jsonException.localizedMessage)
                        null
                    }
                    catch (parseException: ParseException) {
                        Log.w("IdChatMessage", "JSON Parse error " + parseException.localizedMessage)
                        null
                    }
                }.toList()

        // Walks indexes 0 until length, so an empty array gives an empty list.
        fun parseMessages(data: JSONArray): List<IdChatMessage> =
            (0 until data.length())
                .mapNotNull { index ->
                    try {
                        // optJSONObject returns null for non-object entries, so [msg, 5, msg]
                        // yields two messages.
                        data.optJSONObject(index)?.let { json -> IdChatMessage(json) }
                    } catch (jsonException: JSONException) {
                        Log.w("IdChatMessage", "JSON Parse error " + jsonException.localizedMessage)
                        null
                    } catch (parseException: ParseException) {
                        Log.w("IdChatMessage", "JSON Parse error " + parseException.localizedMessage)
                        null
                    }
                }
    }
}
