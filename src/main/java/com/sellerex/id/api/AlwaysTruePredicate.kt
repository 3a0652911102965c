/*
 * Accepts every JSON object without reading it, so nothing is ever filtered out.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object AlwaysTruePredicate : (JSONObject) -> Boolean {

    override fun invoke(object_: JSONObject): Boolean = true
}
