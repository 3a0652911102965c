/*
 * Flattens several JSON arrays into one list of public profiles, parsing the arrays one after
 * another.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile

import org.json.JSONArray

internal object PublicProfileListParser : (List<JSONArray>) -> List<IdPublicProfile> {

    override fun invoke(data: List<JSONArray>): List<IdPublicProfile> {
        return mutableListOf<IdPublicProfile>().apply {
            // Input order is kept: profiles from the first array come first, and an empty input
            // gives an empty list.
            data.forEach { array ->
                addAll(IdPublicProfile.parse(array))
            }
        }
    }
}
