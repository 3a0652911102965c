/*
 * Builds one public profile directly from a JSON object through its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile

import org.json.JSONObject

internal object PublicProfileFactory : (JSONObject) -> IdPublicProfile {
    override fun invoke(p1: JSONObject): IdPublicProfile = IdPublicProfile(p1)
}
