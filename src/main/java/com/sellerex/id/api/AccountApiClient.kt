/*
 * Wraps the account service's endpoints as Deferred pipelines: each call posts to an endpoint,
 * unwraps the response, then turns the data into a typed value with a small function object. Three
 * inner flow objects order the calls for email change, enabling account protection and disabling
 * it. Each flow first starts a pin authentication to get a state, then completes it with the pin
 * to get a scoped token, and finally passes those tokens to a confirm call. Shared profile lookup
 * splits account tokens into batches, parses each account on its own, and merges the successes
 * into one map keyed by scid.
 */
package com.sellerex.id.api

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.all
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.then
import com.sellerex.id.util.thenFail
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * API client for the account service.
 */
internal open class AccountApiClient(url: String, token: String?) : BaseApiClient("$url/v2", token) {

    /**
     * Email change flow: the current email proves ownership under the identifier change scope and
     * the new email under the link scope, then confirm swaps them.
     */
    val emailChange = EmailChange()

    /**
     * Enable protection flow: needs an email token, a recovery phone token and a recovery codes
     * token before confirm.
     */
    val enableAccountProtection = EnableAccountProtection()

    /**
     * Disable protection flow: one email pin authentication, then confirm with the resulting
     * token.
     */
    val deactivateAccountProtection = DeactivateAccountProtection()

    /**
     * Rebuilds the base URL the same way the constructor does, so both give "<url>/v2".
     */
    fun update(url: String, token: String?) {
        updateInternal("$url/${API_VERSION}", token)
    }

    /**
     * Returns a map from scid to profile; accounts the server reports as failed are left out
     * instead of failing the whole call.
     */
    fun getSharedProfiles(allAccountTokens: List<String>): Deferred<Map<String, SharedProfile>> {
        val config = SupercellId.sharedServices.configuration.app
        // The batch size comes from remote configuration and defaults to 10, floored at 1; with 25
        // tokens and the default, chunked gives batches of 10, 10 and 5, so three posts run.
        val batchGetLimit = maxOf(1, SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.ACCOUNT_BATCH_GET_LIMIT)?.toInt() ?: 10)
        // all combines the per-batch Deferred lists into one Deferred holding a list of lists,
        // which SharedProfileMapper then flattens.
        val ongoing = all(allAccountTokens.chunked(batchGetLimit)
                .map { tokens ->
                    post("accounts.batchGetByAccountTokens", mapOf("accountTokens" to JSONArray(tokens).toString(), "application" to config.app))
                            .then(this::handleResponseData)
                            .then { data ->
                                val scids = data.names() ?: JSONArray()
                                (0 until scids.length()).map { i ->
                                    val scid = scids.getString(i)
                                    // Each key of data is an scid whose value has its own ok flag,
                                    // so one bad account yields a Right and the rest of the batch
                                    // still parses.
                                    val sharedProfileOrError: Either<SharedProfile, ApiError> = when (val sharedAccountData = handleSharedAccountData(data.getJSONObject(scid))) {
                                        is Either.Left -> {
                                            // The scid is read from the profile body with
                                            // getString, so a body without it throws rather than
                                            // giving a Left.
                                            val jsonSharedProfile = sharedAccountData.value
                                            val accountId = jsonSharedProfile.getString("scid")

                                            // Wrong-typed or absent fields become null through the
                                            // safe casts, instead of throwing.
                                            val name = jsonSharedProfile.opt("name") as? String
                                            // The email is the value of the identifier object; a
                                            // missing identifier object gives null.
                                            val identifier = jsonSharedProfile.optJSONObject("identifier")?.opt("value") as? String

                                            val avatarImage = jsonSharedProfile.opt("avatarImage") as? String
                                            val imageUrl = jsonSharedProfile.opt("imageURL") as? String
                                            // Both image fields may be null, and
                                            // ProfileImage.create receives them as they are.
                                            val profileImage = ProfileImage.create(avatarImage, imageUrl)

                                            // A missing applications array gives an empty list of
                                            // connected systems.
                                            val applications = jsonSharedProfile.optJSONArray("applications")?.let { IdConnectedSystem.parse(it) } ?: listOf()

                                            val sharedProfile = SharedProfile(
                                                    scid = accountId,
                                                    name = name,
                                                    email = identifier,
                                                    profileImage = profileImage,
                                                    connectedSystems = applications
                                            )
                                            Either.Left(sharedProfile)
                                        }
                                        is Either.Right -> Either.Right(sharedAccountData.value)
                                    }
                                    // The block's value for index i; map collects one Either per
                                    // scid in the batch.
                                    sharedProfileOrError
                                }
                            }
                })
        // Runs only once every batch has produced its list.
        return ongoing.then(SharedProfileMapper)
    }

    /**
     * Splits one account entry on its ok flag: Left carries its data object, Right carries an
     * ApiError; a missing ok key makes getBoolean throw.
     */
    private fun handleSharedAccountData(response: JSONObject): Either<JSONObject, ApiError> {
        return if (response.getBoolean("ok")) {
            Either.Left(response.getJSONObject("data"))
        } else {
            // When the entry has no error string the code falls back to "generic".
            Either.Right(ApiError(response.optString("error", "generic")))
        }
    }

    /**
     * The extractor rejects any token whose scope differs from the requested one, so a state from
     * one flow cannot yield a token usable in another.
     */
    private fun completePinAuthentication(state: String, pin: String, scope: String): Deferred<String> {
        return post("pinAuthentication.complete",
                mapOf("state" to state,
                        "pin" to pin))
                .then(this::handleResponseData)
                .then(AuthenticationTokenExtractor(scope))
    }

    /**
     * Takes the token from the current email and the one from the future email; the response body
     * is discarded.
     */
    private fun changeIdentifier(identifierChangeAuthenticationToken: String, identifierLinkAuthenticationToken: String): Deferred<Unit> {
        return post("identifier.change",
                mapOf("identifierChangeAuthenticationToken" to identifierChangeAuthenticationToken,
                        "identifierLinkAuthenticationToken" to identifierLinkAuthenticationToken))
                .then(this::handleResponse)
                .then(ChangeIdentifierAck)
    }

    /**
     * Returns the server's state string, which must be passed back to completePinAuthentication
     * with the pin; identifierType stays null except in the phone flow.
     */
    private fun startPinAuthentication(identifier: String, scope: String, identifierType: String? = null): Deferred<String> {
        return post("pinAuthentication.start",
                mapOfValueNotNull("scope" to scope,
                        "identifier" to identifier,
                        "identifierType" to identifierType,
                        "application" to SupercellId.sharedServices.configuration.app.app))
                .then(this::handleResponseData)
                .then(StateExtractor)
    }

    /**
     * All three tokens must come from earlier steps of the EnableAccountProtection flow.
     */
    private fun enableAccountProtection(accountAuthenticationToken: String, recoveryIdentifierAuthenticationToken: String, recoveryCodesToken: String): Deferred<Unit> {
        return post("accountProtection.enable",
                mapOf("accountAuthenticationToken" to accountAuthenticationToken,
                        "recoveryIdentifierAuthenticationToken" to recoveryIdentifierAuthenticationToken,
                        "recoveryCodesToken" to recoveryCodesToken))
                .then(this::handleResponse)
                .then(EnableProtectionAck)
    }

    /**
     * Yields the codes together with a token; that token is the recoveryCodesToken later given to
     * enableAccountProtection.
     */
    private fun generateRecoveryCodes(): Deferred<Pair<List<String>, String>> {
        return post("recoveryCodes.generate")
                .then(this::handleResponseData)
                .then(RecoveryCodesParser)
    }

    private fun deactivateAccountProtection(authenticationToken: String): Deferred<Unit> {
        return post("accountProtection.disable", mapOf("accountAuthenticationToken" to authenticationToken))
                .then(this::handleResponse)
                .then(DisableProtectionAck)
    }

    /**
     * The two halves can run in either order, but confirm needs both tokens.
     */
    inner class EmailChange {
        // current email
        fun startPinAuthenticationForCurrentEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_IDENTIFIER_CHANGE)
        }

        /**
         * Returns the identifier change token; an expired pin or state is reported as
         * change_email_expired.
         */
        fun completePinAuthenticationForCurrentEmail(currentEmailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(currentEmailState, pin, SCOPE_ACCOUNT_IDENTIFIER_CHANGE)
                    .thenFail(this@EmailChange::handleChangeEmailError)
        }

        // future email
        fun startPinAuthenticationForFutureEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_IDENTIFIER_LINK)
        }

        fun completePinAuthenticationForFutureEmail(futureEmailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(futureEmailState, pin, SCOPE_ACCOUNT_IDENTIFIER_LINK)
                    .thenFail(this@EmailChange::handleChangeEmailError)
        }

        /**
         * Expiry here is remapped too, since the tokens from the earlier steps can lapse before
         * confirm.
         */
        fun confirm(currentEmailIdentifierChangeAuthenticationToken: String, futureEmailIdentifierLinkAuthenticationToken: String): Deferred<Unit> {
            return changeIdentifier(currentEmailIdentifierChangeAuthenticationToken, futureEmailIdentifierLinkAuthenticationToken).thenFail(this@EmailChange::handleChangeEmailError)
        }

        /**
         * Only ApiError with error "expired" is renamed; every other exception passes through
         * unchanged.
         */
        private fun handleChangeEmailError(e: Exception): Exception {
            return if (e is ApiError && e.error == "expired") {
                ApiError("change_email_expired")
            } else {
                e
            }
        }
    }

    /**
     * The email step uses the protection modify scope, while the phone step uses the recovery
     * identifier link scope.
     */
    inner class EnableAccountProtection {
        fun startPinAuthenticationForEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_PROTECTION_MODIFY)
        }

        fun completePinAuthenticationForEmail(emailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(emailState, pin, SCOPE_ACCOUNT_PROTECTION_MODIFY)
                    .thenFail(this@EnableAccountProtection::handleError)
        }

        fun startPinAuthenticationForPhone(phone: String): Deferred<String> {
            // Passes "PHONE" as identifierType; the email calls leave it null.
            return startPinAuthentication(phone, SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK, "PHONE")
        }

        fun completePinAuthenticationForPhone(phoneState: String, pin: String): Deferred<String> {
            return completePinAuthentication(phoneState, pin, SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK)
                    .thenFail(this@EnableAccountProtection::handleError)
        }

        /**
         * Delegates with an explicit outer receiver, because an unqualified call would resolve to
         * this method itself and recurse.
         */
        fun generateRecoveryCodes(): Deferred<Pair<List<String>, String>> {
            return this@AccountApiClient.generateRecoveryCodes()
        }

        /**
         * recoveryPhoneToken goes to the server as the recoveryIdentifierAuthenticationToken.
         */
        fun confirm(authenticationToken: String, recoveryPhoneToken: String, recoveryCodesToken: String): Deferred<Unit> {
            return enableAccountProtection(authenticationToken, recoveryPhoneToken, recoveryCodesToken)
        }

        /**
         * Same "expired" remapping as EmailChange, with a code specific to enabling protection.
         */
        private fun handleError(e: Exception): Exception {
            return if (e is ApiError && e.error == "expired") {
                ApiError("enable_account_protection_expired")
            } else {
                e
            }
        }
    }

    inner class DeactivateAccountProtection {
        fun startPinAuthenticationForEmail(email: String): Deferred<String> {
            return startPinAuthentication(email, SCOPE_ACCOUNT_PROTECTION_DISABLE)
        }

        fun completePinAuthenticationForEmail(emailState: String, pin: String): Deferred<String> {
            return completePinAuthentication(emailState, pin, SCOPE_ACCOUNT_PROTECTION_DISABLE)
                    .thenFail(this@DeactivateAccountProtection::handleError)
        }

        /**
         * The token should come from completePinAuthenticationForEmail in this flow, under the
         * disable scope.
         */
        fun confirm(authenticationToken: String): Deferred<Unit> {
            return deactivateAccountProtection(authenticationToken)
        }

        /**
         * Renames "expired" to disable_account_protection_expired and leaves other errors as they
         * are.
         */
        private fun handleError(e: Exception): Exception {
            return if (e is ApiError && e.error == "expired") {
                ApiError("disable_account_protection_expired")
            } else {
                e
            }
        }
    }

    /**
     * Throws a generic ApiError when state is missing or not a string.
     */
    private object StateExtractor : (JSONObject) -> String {
        override fun invoke(data: JSONObject): String {
            return data.opt("state") as? String ?: throw ApiError("generic")
        }
    }

    /**
     * Holds the scope the caller asked for, so one class serves every flow.
     */
    private class AuthenticationTokenExtractor(private val expectedScope: String) : (JSONObject) -> String {
        override fun invoke(data: JSONObject): String {
            val authenticationObject = data.optJSONObject("authentication")
            val scope = authenticationObject?.opt("scope") as? String
            // A missing authentication object gives a null scope, which also fails this check.
            if (scope != expectedScope) {
                // Invalid scope
                Log.w(TAG, "Invalid scope for authentication token")
                throw ApiError("generic")
            }
            // A token that is missing or not a string is likewise a generic error.
            return authenticationObject?.opt("token") as? String ?: throw ApiError("generic")
        }
    }

    /**
     * The three Ack objects turn a successful response into Unit and ignore its body.
     */
    private object ChangeIdentifierAck : (JSONObject) -> Unit {
        override fun invoke(ignored: JSONObject) {
        }
    }

    private object EnableProtectionAck : (JSONObject) -> Unit {
        override fun invoke(ignored: JSONObject) {
        }
    }

    private object DisableProtectionAck : (JSONObject) -> Unit {
        override fun invoke(ignored: JSONObject) {
        }
    }

    /**
     * Requires a codes array with at least one string and a string token, else throws a generic
     * ApiError.
     */
    private object RecoveryCodesParser : (JSONObject) -> Pair<List<String>, String> {
        override fun invoke(data: JSONObject): Pair<List<String>, String> {
            val recoveryCodesArray = data.optJSONArray("codes")
                    ?: throw ApiError("generic")
            // Entries that are not strings are skipped rather than failing the parse; for example
            // ["a", 5, "b"] gives ["a", "b"].
            val recoveryCodes = (0 until recoveryCodesArray.length()).mapNotNull { recoveryCodesArray.opt(it) as? String }
            // An array with no usable codes counts as a failure, so callers never get an empty
            // list.
            if (recoveryCodes.isEmpty()) {
                throw ApiError("generic")
            }
            val recoveryCodesToken = data.opt("token") as? String ?: throw ApiError("generic")
            return (recoveryCodes to recoveryCodesToken)
        }
    }

    /**
     * Errors are dropped by taking only the left side of each Either.
     */
    private object SharedProfileMapper : (List<List<Either<SharedProfile, ApiError>>>) -> Map<String, SharedProfile> {
        /**
         * associateBy keeps the last profile when two entries share an scid.
         */
        override fun invoke(result: List<List<Either<SharedProfile, ApiError>>>): Map<String, SharedProfile> {
            return result
                    .flatten()
                    .mapNotNull { sharedProfileOrNull -> sharedProfileOrNull.left }
                    .associateBy { it.scid }
        }
    }

    /**
     * The scope constants must equal the scope the server echoes back, since
     * AuthenticationTokenExtractor compares them as plain strings.
     */
    companion object {
        const val TAG = "AccountApiClient"
        const val API_VERSION = "v2"
        const val SCOPE_ACCOUNT_IDENTIFIER_CHANGE = "account/identifier.change"
        const val SCOPE_ACCOUNT_IDENTIFIER_LINK = "account/identifier.link"
        const val SCOPE_ACCOUNT_PROTECTION_MODIFY = "account/accountProtection.modify"
        const val SCOPE_ACCOUNT_PROTECTION_DISABLE = "account/accountProtection.disable"
        const val SCOPE_ACCOUNT_RECOVERY_IDENTIFIER_LINK = "account/recoveryIdentifier.link"
    }
}
