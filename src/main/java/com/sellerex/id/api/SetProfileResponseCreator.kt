/*
 * Builds an IdSetProfileResponse from a pair of profile JSON and an over-age-limit value.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSetProfileResponse
import org.json.JSONObject

private object SetProfileResponseCreator : Function1<Pair<JSONObject, Any?>, IdSetProfileResponse> {

    override fun invoke(it: Pair<JSONObject, Any?>): IdSetProfileResponse {
        val(profileJson, overAgeLimit) = it
        // The second value must be a List; anything else, null included, throws here.
        return IdSetProfileResponse(
            IdProfile(profileJson), overAgeLimit as List<String>
        )
    }
}
