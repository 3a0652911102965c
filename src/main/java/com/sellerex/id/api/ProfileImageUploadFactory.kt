/*
 * Maps a JSON object to an IdProfileImageUpload by passing it to that constructor; no other
 * instance than the companion one can be made.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageUpload
import org.json.JSONObject

internal class ProfileImageUploadFactory private constructor() : (JSONObject) -> IdProfileImageUpload {
    override fun invoke(p1: JSONObject): IdProfileImageUpload {
        return IdProfileImageUpload(p1)
    }

    companion object {
        val instance = ProfileImageUploadFactory()
    }
}
