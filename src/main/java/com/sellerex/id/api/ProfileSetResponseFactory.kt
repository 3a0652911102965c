/*
 * Builds an IdSetProfileResponse from a pair. The JSON object becomes an IdProfile, and the string
 * list is passed on as it is as the second argument.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSetProfileResponse
import org.json.JSONObject

internal class ProfileSetResponseFactory private constructor(): (Pair<JSONObject, List<String>>) -> IdSetProfileResponse {
    override fun invoke(it: Pair<JSONObject, List<String>>): IdSetProfileResponse
            = IdSetProfileResponse(IdProfile(it.first), it.second)

    companion object {
        val instance = ProfileSetResponseFactory()
    }
}
