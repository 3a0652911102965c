/*
 * Maps any JSON object to the same string fixed at construction.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ConstantStringSelector(private val value: String) : Function1<JSONObject, String> {
    override fun invoke(it: JSONObject): String = value
}
