/*
 * Profile JSON filter that accepts every object by always returning true.
 */
package com.sellerex.id.api

import org.json.JSONObject

private object AcceptAllProfileJson : Function1<JSONObject, Boolean> {

    override fun invoke(p1: JSONObject): Boolean = true
}
