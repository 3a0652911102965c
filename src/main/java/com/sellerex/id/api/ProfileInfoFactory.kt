/*
 * Creates profile info from a JSON object through its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo

import org.json.JSONObject

internal object ProfileInfoFactory : (JSONObject) -> IdProfileInfo {
    override fun invoke(p1: JSONObject): IdProfileInfo = IdProfileInfo(p1)
}
