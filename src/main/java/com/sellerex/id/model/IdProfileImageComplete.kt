package com.sellerex.id.model

import org.json.JSONObject

/**
 * Status object holding information about profile image processing.
 *
 * @property imageId Image identifier of an image for which completion has been received.
 * @property processingStatus Status of the processing of the image.
 * @property actionStatus Status of the action being requested.
 * @property url URL of an image being processed.
 */
data class IdProfileImageComplete(
    val imageId: String,
    val processingStatus: String,
    val actionStatus: String,
    val url: String) {

  /**
   * getString throws JSONException if any of the four keys is missing.
   */
  internal constructor(data: JSONObject) : this(
      imageId = data.getString("imageId"),
      processingStatus = data.getString("processingStatus"),
      actionStatus = data.getString("actionStatus"),
      url = data.getString("url")
  )
}
