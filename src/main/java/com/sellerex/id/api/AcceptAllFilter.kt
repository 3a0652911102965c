/*
 * Predicate over JSON objects that returns true for every input, shared through one instance.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class AcceptAllFilter private constructor() : (JSONObject) -> Boolean {
    override fun invoke(p1: JSONObject): Boolean {
        return true
    }

    companion object {
        val instance = AcceptAllFilter()
    }
}
