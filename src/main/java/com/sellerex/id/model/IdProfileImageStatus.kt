/*
 * Carries an image's id, two status strings and an optional URL, read from JSON.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdProfileImageStatus(
        val imageId: String,
        val processingStatus: String,
        val actionStatus: String,
        val url: String?
) {
    constructor(data: JSONObject) : this(
            data.getString("imageId"),
            data.getString("processingStatus"),
            data.getString("actionStatus"),
            data.opt("url")?.takeIf { it != JSONObject.NULL } as? String
    )
}
