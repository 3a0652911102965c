/*
 * Makes an IdPublicProfile by handing the whole JSON object to its constructor, with no checks
 * here.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile

import org.json.JSONObject

internal object PublicProfileParser : (JSONObject) -> IdPublicProfile {

    override fun invoke(json: JSONObject): IdPublicProfile {
        return IdPublicProfile(json)
    }
}
