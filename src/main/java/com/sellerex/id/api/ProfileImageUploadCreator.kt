/*
 * Builds an IdProfileImageUpload from a JSON object by handing the whole object to its
 * constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageUpload
import org.json.JSONObject

private object ProfileImageUploadCreator : Function1<JSONObject, IdProfileImageUpload> {

    override fun invoke(json: JSONObject): IdProfileImageUpload {
        return IdProfileImageUpload(json)
    }
}
