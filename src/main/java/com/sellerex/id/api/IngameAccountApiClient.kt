/*
 * Runs account creation, login and token login against the ingame account API. Each public method
 * builds a string map from its arguments and the shared configuration, posts it to a named
 * endpoint, and chains handlers. Those handlers either only check the response or take its data
 * and turn it into a model. Creation and login first send a request that maps success to true. A
 * follow-up validate or confirm call then sends the same email with a pin. Each young-player
 * variant reuses the private helper of its standard flow and adds a young_player flag.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdLoginValidateResponse
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal open class IngameAccountApiClient(url: String, locale: String?) :
        BaseApiClient(url, locale) {

    /**
     * Unlike the event client, no version segment is added, so the URL is used as given.
     */
    fun update(url: String, locale: String?) {
        updateInternal(url, locale)
    }

    // create

    fun create(email: String?, youngPlayer: Boolean): Deferred<Boolean> {
        // A null email sends no request; the caller gets a deferred already failed with
        // ApiError("generic").
        if (email == null) return CompletableDeferred<Boolean>().apply {
            completeExceptionally(ApiError("generic"))
        }

        val data = mapOf(
                "lang" to SupercellId.sharedServices.localAssets.getLanguage(),
                "accept_marketing" to (if (youngPlayer) "true" else "false"),
                "g-recaptcha-response" to "null",
                "email" to email
        )

        return create(data)
    }

    /**
     * The email is non-null here, so there is no early failure. accept_marketing is always "false"
     * and young_player is "true".
     */
    fun createYoungPlayer(email: String): Deferred<Boolean> {
        val data = mapOf(
                "lang" to SupercellId.sharedServices.localAssets.getLanguage(),
                "accept_marketing" to "false",
                "g-recaptcha-response" to "null",
                "email" to email,
                "young_player" to "true"
        )

        return create(data)
    }

    private fun create(data: Map<String, String>): Deferred<Boolean> {
        // After handleResponse accepts the reply, its result is dropped and replaced with true.
        return post("create", data).then(this::handleResponse).then { true }
    }

    // createConfirm

    fun createConfirm(email: String?, pin: String): Deferred<IdSystemConnection.Bind> {
        if (email == null) return CompletableDeferred<IdSystemConnection.Bind>().apply {
            completeExceptionally(ApiError("generic"))
        }

        val data = mapOf(
                "email" to email,
                "pin" to pin
        )

        // The response data goes straight into the IdSystemConnection.Bind constructor.
        return post("create.confirm", data).then(this::handleResponseData).then(IdSystemConnection::Bind)
    }

    // login

    fun login(email: String?, youngPlayer: Boolean, setupTwoFactor: Boolean): Deferred<Boolean> {
        if (email == null) return CompletableDeferred<Boolean>().apply {
            completeExceptionally(ApiError("generic"))
        }

        val data = mapOf(
                "lang" to SupercellId.sharedServices.localAssets.getLanguage(),
                "email" to email,
                "remember" to (if (youngPlayer) "true" else "false"),
                "game" to SupercellId.sharedServices.configuration.game,
                "env" to SupercellId.sharedServices.configuration.environment
        )

        return login(data, setupTwoFactor)
    }

    fun loginYoungPlayer(email: String, policyConfirmed: Boolean, setupTwoFactor: Boolean): Deferred<Boolean> {
        val data = mapOf(
                "lang" to SupercellId.sharedServices.localAssets.getLanguage(),
                "email" to email,
                "remember" to (if (policyConfirmed) "true" else "false"),
                "game" to SupercellId.sharedServices.configuration.game,
                "env" to SupercellId.sharedServices.configuration.environment,
                "young_player" to "true"
        )

        return login(data, setupTwoFactor)
    }

    private fun login(data: Map<String, String>, setupTwoFactor: Boolean): Deferred<Boolean> {
        return post(
                "login",
                data,
                if (setupTwoFactor) "" else null
        ).then(this::handleResponse).then { true }
    }

    // loginValidate

    fun loginValidate(email: String?, pin: String, setupTwoFactor: Boolean): Deferred<IdLoginValidateResponse> {
        if (email == null) return CompletableDeferred<IdLoginValidateResponse>().apply {
            completeExceptionally(ApiError("generic"))
        }

        val data = mapOf(
                "email" to email,
                "pin" to pin
        )

        return post(
                "login.validate",
                data,
                if (setupTwoFactor) "" else null
        ).then(this::handleResponseData).then(::IdLoginValidateResponse)
    }

    // loginConfirm

    fun loginConfirm(email: String?, pin: String, setupTwoFactor: Boolean): Deferred<IdSystemConnection> {
        if (email == null) return CompletableDeferred<IdSystemConnection>().apply {
            completeExceptionally(ApiError("generic"))
        }

        val data = mapOf(
                "email" to email,
                "pin" to pin
        )

        return post(
                "login.confirm",
                data,
                if (setupTwoFactor) "" else null
        ).then(this::handleResponseData).then(IdSystemConnection.Companion::parse)
    }

    // token

    // tokenLoginValidate

    fun tokenLoginValidate(scidToken: String): Deferred<IdLoginValidateResponse> {
        // Token login identifies the user by scid token plus the configured app. It has no email,
        // pin or two-factor argument.
        val data = mapOf(
                "scid_token" to scidToken,
                "application" to SupercellId.sharedServices.configuration.app.app
        )

        return post("tokenLogin.validate", data).then(this::handleResponseData).then(::IdLoginValidateResponse)
    }

    // tokenLoginConfirm

    fun tokenLoginConfirm(scidToken: String): Deferred<IdSystemConnection> {
        val data = mapOf(
                "scid_token" to scidToken,
                "application" to SupercellId.sharedServices.configuration.app.app
        )

        // This is the same endpoint pair pattern as loginValidate and loginConfirm, with the
        // result parsed by IdSystemConnection.parse.
        return post("tokenLogin.confirm", data).then(this::handleResponseData).then(IdSystemConnection.Companion::parse)
    }
}
