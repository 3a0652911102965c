/*
 * JSON-object filter that accepts everything; the private constructor leaves the companion
 * instance as the only one.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class AcceptAllJsonFilter private constructor() : (JSONObject) -> Boolean {
    override fun invoke(p1: JSONObject): Boolean {
        return true
    }

    companion object {
        val instance = AcceptAllJsonFilter()
    }
}
