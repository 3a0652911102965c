/*
 * Ignores the JSON input and returns the string fixed at construction on every call.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ConstantStringProvider(private val value: String) : (JSONObject) -> String {
    override fun invoke(json: JSONObject): String = value
}
