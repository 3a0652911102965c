/*
 * Holds one set of account strings and round-trips it through a JSONObject as a JSON array.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class GlobalState(
    val hiddenSharedAccounts: Set<String> = emptySet()
) {
    fun toJSONObject() = JSONObject().apply {
        put("hiddenSharedAccounts", JSONArray().apply { hiddenSharedAccounts.forEach { put(it) } })
    }

    /**
     * A missing array gives an empty set and non-string entries are skipped.
     */
    constructor(data: JSONObject) : this(
        hiddenSharedAccounts = data.optJSONArray("hiddenSharedAccounts")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }.toSet()
        } ?: emptySet()
    )
}
