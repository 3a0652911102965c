/*
 * Turns a JSON object into an IdProfile by passing it to the constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

private object ProfileCreator : Function1<JSONObject, IdProfile> {

    override fun invoke(json: JSONObject): IdProfile = IdProfile(json)
}
