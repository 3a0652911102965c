/*
 * Parses the login-validation reply into a bound flag and an optional connected system.
 */
package com.sellerex.id.model

import org.json.JSONObject

internal data class IdLoginValidateResponse(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {

    /**
     * A missing "isBound" throws JSONException, while a missing "system" gives null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getBoolean("isBound"),
        jsonObject.optJSONObject("system")?.let(::IdConnectedSystem)
    )
}
