/*
 * Predicate for JSON objects that accepts every object regardless of content.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object AlwaysTrueFilter : Function1<JSONObject, Boolean> {
    override fun invoke(it: JSONObject): Boolean = true
}
