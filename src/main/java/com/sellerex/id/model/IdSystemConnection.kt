/*
 * Models the two shapes of a connection response. parse picks Bind when a bindToken key is present
 * and Load otherwise, and both keep the scidToken value as scid.
 */
package com.sellerex.id.model

import org.json.JSONException
import org.json.JSONObject

sealed class IdSystemConnection(val scid: String) {

    companion object {
        fun parse(jsonObject: JSONObject): IdSystemConnection {
            return when {
                jsonObject.has("bindToken") -> Bind(jsonObject)
                else ->  Load(jsonObject.getString("scidToken"))
            }
        }
    }

    class Bind(scid: String, val bindToken: String,) : IdSystemConnection(scid) {
        @Throws(JSONException::class)
        constructor(jsonObject: JSONObject) : this(
            scid = jsonObject.getString("scidToken"),
            bindToken = jsonObject.getString("bindToken")
        )
    }

    class Load(scid: String) : IdSystemConnection(scid)

}
