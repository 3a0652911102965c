/*
 * Returns the string "state" field, throwing ApiError("generic") if it is absent or not a string.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object StateParser : (JSONObject) -> String {
    override fun invoke(data: JSONObject): String {
        return data.opt("state") as? String ?: throw ApiError("generic")
    }
}
