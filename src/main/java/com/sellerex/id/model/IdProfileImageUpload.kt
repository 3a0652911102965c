/*
 * Carries the id and status strings returned for an image upload, read from JSON.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdProfileImageUpload(
    val imageId: String,
    val processingStatus: String,
    val actionStatus: String
) {
    /**
     * getString throws JSONException when any of these keys is missing.
     */
    constructor(data: JSONObject) : this(
            data.getString("imageId"),
            data.getString("processingStatus"),
            data.getString("actionStatus")
    )
}
