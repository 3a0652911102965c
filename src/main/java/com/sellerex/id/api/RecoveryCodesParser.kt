/*
 * Extracts recovery codes and a token from a JSON response, failing with ApiError("generic") when
 * either is missing.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object RecoveryCodesParser : (JSONObject) -> Pair<List<String>, String> {
    override fun invoke(data: JSONObject): Pair<List<String>, String> {
        val codeJsonArray = data.optJSONArray("codes") ?: throw ApiError("generic")
        // Entries that are not strings are dropped, so ["a", 5] yields ["a"], and an array with no
        // strings fails the check below.
        val codes = (0 until codeJsonArray.length()).mapNotNull<Int, String> { codeJsonArray.opt(it) as? String }
        if (codes.isEmpty()) {
            throw ApiError("generic")
        }
        val token = data.opt("token") as? String ?: throw ApiError("generic")
        return Pair(codes, token)
    }
}
