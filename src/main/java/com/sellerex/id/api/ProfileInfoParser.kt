/*
 * Makes an IdProfileInfo by handing the whole JSON object to its constructor, with no checks here.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo

import org.json.JSONObject

internal object ProfileInfoParser : (JSONObject) -> IdProfileInfo {

    override fun invoke(obj: JSONObject): IdProfileInfo {
        return IdProfileInfo(obj)
    }
}
