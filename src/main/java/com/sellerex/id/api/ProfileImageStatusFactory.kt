/*
 * Turns a JSON object into an IdProfileImageStatus through that type's constructor; the private
 * constructor makes the companion instance the only one.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageStatus
import org.json.JSONObject

internal class ProfileImageStatusFactory private constructor(): (JSONObject) -> IdProfileImageStatus {
    override fun invoke(p1: JSONObject): IdProfileImageStatus {
        return IdProfileImageStatus(p1)
    }

    companion object {
        val instance = ProfileImageStatusFactory()
    }
}
