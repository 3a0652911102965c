/*
 * Wraps a few remote consent and info calls: each method posts a named action through the base
 * client, runs the reply through handleResponseData, then parses it into an IdInfo or
 * IdSubscriptions model, all returned as Deferred results.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSubscriptions
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred

internal class IngameSettingsApiClient(url: String, abTestVariant: String?) : BaseApiClient(url, abTestVariant) {

	fun update(url: String, abTestVariant: String?) {
		updateInternal(url, abTestVariant)
	}

	fun getInfo(): Deferred<IdInfo> {
		return post("info.get")
				.then(::handleResponseData)
				.then { IdInfo(it) }
	}

	fun getSettings(): Deferred<IdSubscriptions> {
		return post("settings.get")
				.then(::handleResponseData)
				.then { IdSubscriptions.parse(it) }
	}

	fun setScopeSettings(scopeId: String, hasConsent: Boolean): Deferred<IdSubscriptions.Scope> {
		// Consent goes out as the string "true" or "false", and the reply is parsed as one Scope
		// rather than full subscriptions.
		return post("settings.setConsent", mapOf(
				"marketing_scope" to scopeId,
				"marketing_scope_consent" to (if (hasConsent) "true" else "false")
		))
				.then(::handleResponseData)
				.then { IdSubscriptions.Scope.parse(it) }
	}

	fun setSettings(hasPermission: Boolean): Deferred<IdSubscriptions> {
		return post("settings.set", mapOf(
				"accept_marketing" to (if (hasPermission) "true" else "false")
		))
				.then(::handleResponseData)
				.then { IdSubscriptions.parse(it) }
	}
}
