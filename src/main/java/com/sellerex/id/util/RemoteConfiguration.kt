/*
 * Pairs a JSON object of remote values with an optional version string.
 */
package com.sellerex.id.util

import org.json.JSONObject

internal data class RemoteConfiguration (
        val values: JSONObject,
        val version: String? = null
)
