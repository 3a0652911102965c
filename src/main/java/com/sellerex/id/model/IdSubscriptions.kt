/*
 * Builds an immutable subscription snapshot from a JSON object. The outer parse reads the email
 * permission flag, walks the consent array by index and passes each element to the nested Scope
 * parser. A missing key or wrong value type throws JSONException.
 */
package com.sellerex.id.model

import org.json.JSONObject

data class IdSubscriptions(
    val hasEmailMarketingPermission: Boolean,
    val marketingScopeConsents: List<Scope>,
) {
    data class Scope(
        val id: String,
        val localizedName: String,
        val hasConsent: Boolean,
    ) {
        companion object {
            fun parse(json: JSONObject): Scope {
                return Scope(
                    id = json.getString("scope_id"),
                    localizedName = json.getString("scope_localized_name"),
                    hasConsent = json.getBoolean("scope_consent"),
                )
            }
        }
    }

    companion object {
        fun parse(json: JSONObject): IdSubscriptions {
            val scopes = json.getJSONArray("marketing_scope_consents")
            return IdSubscriptions(
                hasEmailMarketingPermission = json.getBoolean("email_marketing_permission"),
                marketingScopeConsents = (0 until scopes.length()).map { scopes.getJSONObject(it) }.map { Scope.parse(it) },
            )
        }
    }
}
