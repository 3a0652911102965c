/*
 * Makes an IdProfileImageComplete by handing the whole JSON object to its constructor, with no
 * checks here.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileImageComplete

import org.json.JSONObject

internal object ProfileImageParser : (JSONObject) -> IdProfileImageComplete {
    override fun invoke(obj: JSONObject): IdProfileImageComplete = IdProfileImageComplete(obj)
}
