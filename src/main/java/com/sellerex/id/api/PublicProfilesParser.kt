/*
 * Parses each JSON array into public profiles and joins them into one list in input order; empty
 * input gives an empty list.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile

import org.json.JSONArray

internal object PublicProfilesParser : Function1<List<JSONArray>, List<IdPublicProfile>> {
    override fun invoke(data: List<JSONArray>): List<IdPublicProfile> {
        return data.flatMap { IdPublicProfile.parse(it) }
    }
}
