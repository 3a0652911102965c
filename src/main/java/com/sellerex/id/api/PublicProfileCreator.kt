/*
 * Builds an IdPublicProfile from a JSON object by handing the whole object to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

private object PublicProfileCreator : Function1<JSONObject, IdPublicProfile> {

    override fun invoke(json: JSONObject): IdPublicProfile {
        return IdPublicProfile(json)
    }
}
