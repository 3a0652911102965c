/*
 * Builds a complete profile image by handing the JSON object straight to its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageComplete

import org.json.JSONObject

internal object ProfileImageFactory : (JSONObject) -> IdProfileImageComplete {
    override fun invoke(p1: JSONObject): IdProfileImageComplete = IdProfileImageComplete(p1)
}
