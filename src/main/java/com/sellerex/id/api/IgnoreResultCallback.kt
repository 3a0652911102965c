/*
 * Callback that accepts any JSON response and takes no action on it.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object IgnoreResultCallback : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        // ignore the result
    }
}
