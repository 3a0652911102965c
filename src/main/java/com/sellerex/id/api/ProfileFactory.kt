/*
 * Function object that builds an IdProfile from a JSON object; callers share the single companion
 * instance.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

internal class ProfileFactory private constructor(): (JSONObject) -> IdProfile {
    override fun invoke(p1: JSONObject): IdProfile {
        return IdProfile(p1)
    }

    companion object {
        val instance = ProfileFactory()
    }
}
