/*
 * Builds an IdProfileImageStatus from a JSON object by handing the whole object to its
 * constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageStatus
import org.json.JSONObject

private object ProfileImageStatusCreator : Function1<JSONObject, IdProfileImageStatus> {

    override fun invoke(json: JSONObject): IdProfileImageStatus {
        return IdProfileImageStatus(json)
    }
}
