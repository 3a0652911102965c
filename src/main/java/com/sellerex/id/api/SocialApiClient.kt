/*
 * Wraps a remote social service, covering friends, invites to play, profiles, chat and profile
 * images. Each public method posts a named action with string parameters through the inherited
 * post, then chains the Deferred through response checks and model factories. The bearer token is
 * picked when the client is built and again on update. Batched friend calls split the account list
 * into chunks sized by remote configuration, post each chunk, turn each per-account JSON result
 * into an Either, and merge the maps. A chunk whose request fails maps every account in it to that
 * error.
 */
package com.sellerex.id.api

import android.graphics.Bitmap
import android.util.Base64

import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdChatMessages
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileImageComplete
import com.sellerex.id.model.IdProfileImageStatus
import com.sellerex.id.model.IdProfileImageUpload
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.all
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.mapOfValueNotNull
import com.sellerex.id.util.onCancel
import com.sellerex.id.util.then

import java.io.ByteArrayOutputStream

import kotlin.math.max

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import org.json.JSONArray

/**
 * The base URL always has API_VERSION appended, so callers pass the host part only, and the bearer
 * comes from the companion's choice between account and guest tokens.
 */
internal open class SocialApiClient(url: String, account: IdAccount?, config: IdConfiguration) : BaseApiClient("$url/$API_VERSION", bearer(account, config)) {

    companion object {
        const val API_VERSION = "v3"

        /**
         * Picks the token in a fixed order: a non-empty scidToken wins; otherwise the game account
         * token is used only if guest accounts are enabled and it is non-empty; otherwise null.
         * For example, with no account, guest enabled and a game token "g", the result is "g".
         */
        fun bearer(account: IdAccount?, config: IdConfiguration): String? {
            account?.scidToken?.takeIf { it.isNotEmpty() }?.let { return it }
            val gameAccountToken = config.gameAccountToken
            if (config.guestAccountEnabled && gameAccountToken.isNotEmpty()) return gameAccountToken
            return null
        }
    }

    /**
     * Kept apart from the bearer so getProfileInfo can also send it as a parameter; an empty
     * string is stored as null, so the parameter is then omitted.
     */
    private var gameAccountToken: String? = config.gameAccountToken.takeIf { it.isNotEmpty() }

    /**
     * Refreshes the base URL, the bearer and the stored game token together; the stored token is
     * updated even when guest accounts are disabled, so getProfileInfo can still send it.
     */
    fun update(url: String, account: IdAccount?, config: IdConfiguration) {
        updateInternal("$url/$API_VERSION", bearer(account, config))
        gameAccountToken = config.gameAccountToken.takeIf { it.isNotEmpty() }
    }

    fun getProfileInfo(): Deferred<IdProfileInfo> {
        val token = gameAccountToken?.takeUnless { it == bearer } // Not sent again when it already is the bearer.
        // With no token the params are null, and session.init is posted with no parameters.
        val params = token?.let { mapOf("applicationAccountToken" to it) }
        return post("session.init", params).then(::handleResponseData).then(::IdProfileInfo)
    }

    fun createFriendRequest(allAccounts: List<IdSocialAccount>, source: String?): Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>> {
        // The limit defaults to 50, and max(1, …) turns zero or negative values into 1. A Long
        // that wraps to a negative Int in toInt also ends up as 1. With 120 accounts and a limit
        // of 50, chunked gives chunks of 50, 50 and 20, so three posts are made.
        val maxRequestLimit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50
        val maxRequests = max(1, maxRequestLimit)
        // Each list is sent as a JSON array string only when it is non-empty; an empty list
        // becomes null rather than "[]". App accounts are kept only if their app matches the
        // configured app, and only their account string is sent.
        val jobs = allAccounts.chunked(maxRequests).map { accounts ->
            post("friends.createRequest", mapOfValueNotNull(
                "scids" to accounts.mapNotNull { it.scid }.let { scids -> JSONArray(scids).toString().takeIf { scids.isNotEmpty() } },
                "appAccounts" to accounts.mapNotNull { it.appAccount }.filter { it.app == SupercellId.sharedServices.configuration.app }.map { it.account }.let { appAccounts -> JSONArray(appAccounts).toString().takeIf { appAccounts.isNotEmpty() } },
                "source" to source
            )).then(::handleResponseData).then { data ->
                val scidResponse = data.optJSONObject("scids")?.let { scidsData ->
                    scidsData.keys().asSequence().associate<String, IdSocialAccount, Either<Boolean, Exception>> { scid ->
                        IdSocialAccount.Scid(scid) to try {
                            // Any exception from a missing entry or from handleResponse is caught
                            // here. It affects only this key, so other accounts in the same
                            // response keep their own results.
                            val response = scidsData.getJSONObject(scid)
                            handleResponse(response)
                            Either.Left(true)
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                // Result keys are built from the keys the server returns, not from the request.
                // Accounts the response does not mention are missing from the map, and app account
                // keys are always given the configured app.
                val appAccountResponse = data.optJSONObject("appAccounts")?.let { appAccountsData ->
                    appAccountsData.keys().asSequence().associate<String, IdSocialAccount, Either<Boolean, Exception>> { appAccount ->
                        IdSocialAccount.AppAccount(IdAppAccount(appAccount, SupercellId.sharedServices.configuration.app)) to try {
                            val response = appAccountsData.getJSONObject(appAccount)
                            handleResponse(response)
                            Either.Left(true)
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                scidResponse + appAccountResponse
            }.mapFail { error ->
                accounts.associateWith<IdSocialAccount, Either<Boolean, Exception>> {
                    Either.Right(error)
                }
            }
        }

        // Merges the per-chunk maps by adding them in order. If a key appears in several chunks,
        // the value from a later chunk replaces the earlier one.
        return all(jobs).then { responses ->
            responses.fold(emptyMap<IdSocialAccount, Either<Boolean, Exception>>()) { accumulator, current ->
                accumulator + current
            }
        }
    }

    /**
     * Same batching as createFriendRequest and the same limit key. App accounts are not filtered
     * by app here; they are sent as appAndAppAccounts strings.
     */
    fun acceptFriendRequest(allAccounts: List<IdSocialAccount>): Deferred<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>> {
        val maxRequestLimit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50
        val maxRequests = max(1, maxRequestLimit)
        val jobs = allAccounts.chunked(maxRequests).map { accounts ->
            post("friends.acceptRequest", mapOfValueNotNull(
                "scids" to accounts.mapNotNull { it.scid }.let { scids -> JSONArray(scids).toString().takeIf { scids.isNotEmpty() } },
                "appAndAppAccounts" to accounts.mapNotNull { it.appAccount }.let { appAccounts -> JSONArray(appAccounts.map { it.appAndAppAccount }).toString().takeIf { appAccounts.isNotEmpty() } }
            )).then(::handleResponseData).then { data ->
                val scidResponse = data.optJSONObject("scids")?.let { scidsData ->
                    scidsData.keys().asSequence().associate<String, IdSocialAccount, Either<IdPublicProfile, Exception>> { key ->
                        IdSocialAccount.Scid(key) to try {
                            val response = scidsData.getJSONObject(key)
                            handleResponse(response)
                            // handleResponse is checked first; only then is the entry's data read
                            // and turned into the accepted friend's public profile.
                            val scidGetResponse = handleResponseData(response)
                            Either.Left(IdPublicProfile(scidGetResponse))
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                val appAccountResponse = data.optJSONObject("appAccounts")?.let { appAccountsData ->
                    appAccountsData.keys().asSequence().associate<String, IdSocialAccount, Either<IdPublicProfile, Exception>> { key ->
                        IdSocialAccount.AppAccount(IdAppAccount.parse(key)) to try {
                            val response = appAccountsData.getJSONObject(key)
                            handleResponse(response)
                            val appAccountGetResponse = handleResponseData(response)
                            Either.Left(IdPublicProfile(appAccountGetResponse))
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                scidResponse + appAccountResponse
            }.mapFail { error ->
                accounts.associateWith<IdSocialAccount, Either<IdPublicProfile, Exception>> {
                    Either.Right(error)
                }
            }
        }

        return all(jobs).then { responses ->
            responses.fold(emptyMap<IdSocialAccount, Either<IdPublicProfile, Exception>>()) { accumulator, current ->
                accumulator + current
            }
        }
    }

    /**
     * Uses the same batching, the same remote limit and the same per-key Either handling; type and
     * payload are sent with every chunk.
     */
    fun inviteFriendsToPlay(allAccounts: List<IdSocialAccount>, type: String, payload: String): Deferred<Map<IdSocialAccount, Either<Boolean, Exception>>> {
        val maxRequestLimit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50
        val maxRequests = max(1, maxRequestLimit)
        val jobs = allAccounts.chunked(maxRequests).map { accounts ->
            post("friends.sendInviteToPlay", mapOfValueNotNull(
                "scids" to accounts.mapNotNull { it.scid }.let { scids -> JSONArray(scids).toString().takeIf { scids.isNotEmpty() } },
                "appAndAppAccounts" to accounts.mapNotNull { it.appAccount }.let { appAccounts -> JSONArray(appAccounts.map { it.appAndAppAccount }).toString().takeIf { appAccounts.isNotEmpty() } },
                "inviteType" to type,
                "invitePayload" to payload
            )).then(::handleResponseData).then { data ->
                val scidResponse = data.optJSONObject("scids")?.let { scidsData ->
                    scidsData.keys().asSequence().associate<String, IdSocialAccount, Either<Boolean, Exception>> { scid ->
                        IdSocialAccount.Scid(scid) to try {
                            val response = scidsData.getJSONObject(scid)
                            handleResponse(response)
                            Either.Left(true)
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                val appAccountResponse = data.optJSONObject("appAccounts")?.let { appAccountsData ->
                    appAccountsData.keys().asSequence().associate<String, IdSocialAccount, Either<Boolean, Exception>> { appAccount ->
                        IdSocialAccount.AppAccount(IdAppAccount.parse(appAccount)) to try {
                            val response = appAccountsData.getJSONObject(appAccount)
                            handleResponse(response)
                            Either.Left(true)
                        } catch (e: Exception) {
                            Either.Right(e)
                        }
                    }
                } ?: emptyMap()
                scidResponse + appAccountResponse
            }.mapFail { error ->
                accounts.associateWith<IdSocialAccount, Either<Boolean, Exception>> {
                    Either.Right(error)
                }
            }
        }

        return all(jobs).then { responses ->
            responses.fold(emptyMap<IdSocialAccount, Either<Boolean, Exception>>()) { accumulator, current -> accumulator + current }
        }
    }

    /**
     * Identifies one account by scid or by app account plus app; parameters whose value is null
     * are passed as null to mapOfValueNotNull. The response is only checked, and the result is
     * Unit.
     */
    private fun simplePostScid(account: IdSocialAccount, path: String): Deferred<Unit> = post(path,
            mapOfValueNotNull(
                    "scid" to account.scid,
                    "appAccount" to account.appAccount?.account,
                    "app" to account.appAccount?.app?.app
            )
    ).then(::handleResponse).then {
        Unit
    }

    fun cancelFriendRequest(account: IdSocialAccount): Deferred<Unit> = simplePostScid(account, "friends.cancelRequest")

    fun rejectFriendRequest(account: IdSocialAccount): Deferred<Unit> = simplePostScid(account, "friends.rejectRequest")

    /**
     * Takes the same parameters as simplePostScid, but the result is true once the response check
     * passes.
     */
    fun rejectInviteToPlay(account: IdSocialAccount): Deferred<Boolean> = post("friends.rejectInviteToPlay", mapOfValueNotNull(
            "scid" to account.scid,
            "appAccount" to account.appAccount?.account,
            "app" to account.appAccount?.app?.app
    )).then(::handleResponse).then { true }

    fun removeFriend(account: IdSocialAccount): Deferred<Unit> = simplePostScid(account, "friends.remove")

    /**
     * Without parameters, friends.list returns the caller's own friends; the data goes through
     * FriendsArrayGetter and is parsed into IdFriends.
     */
    fun getFriends(): Deferred<IdFriends> = post("friends.list").then(::handleResponseData).then(FriendsArrayGetter).then(IdFriends.Companion::parse)

    /**
     * Same endpoint, but it names another account and parses the array into a list of
     * IdFriendInfo.
     */
    fun getFriends(account: IdSocialAccount): Deferred<List<IdFriendInfo>> = post("friends.list",
            mapOfValueNotNull(
                "scid" to account.scid,
                "appAccount" to account.appAccount?.account,
                "app" to account.appAccount?.app?.app
            )
    ).then(::handleResponseData).then(FriendsArrayGetter).then(IdFriendInfo.Companion::parse)

    /**
     * Chunks the accounts by the PROFILES_LIST_LIMIT remote value (default 50, at least 1) and
     * posts profiles.list per chunk with the given token. The callback gets the list of per-chunk
     * arrays. There is no mapFail here, so a failed chunk is not turned into per-account errors.
     */
    private fun <T> getProfilesList(socialAccounts: List<IdSocialAccount>, format: String?, token: String?, callback: (List<JSONArray>) -> T): Deferred<T> {
        val remoteConfigGetProfilesListLimit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.PROFILES_LIST_LIMIT)?.toInt() ?: 50
        val profilesListLimit = max(1, remoteConfigGetProfilesListLimit)
        val profiles = socialAccounts.chunked(profilesListLimit).map { accounts ->
            post("profiles.list", mapOfValueNotNull(
                    "scids" to accounts.mapNotNull { it.scid }.let { scids -> JSONArray(scids).toString().takeIf { scids.isNotEmpty() } },
                    "appAndAppAccounts" to accounts.mapNotNull { it.appAccount }.let { appAccounts -> JSONArray(appAccounts.map { it.appAndAppAccount }).toString().takeIf { appAccounts.isNotEmpty() } },
                    "format" to format
            ), token).then(::handleResponseData).then(ProfilesArrayGetter)
        }
        return all(profiles).then(callback)
    }

    fun getIngameFriends(ingameFriends: List<IdIngameFriend>): Deferred<List<IdIngameFriendInfo>> {
        // An empty list returns at once without posting.
        if (ingameFriends.isEmpty()) {
            return CompletableDeferred(emptyList())
        }
        // IngameFriendMerger gets the original list, so its results can be matched against the
        // in-game friends that were passed in.
        return getProfilesList(ingameFriends.map { it.account }, null, null, IngameFriendMerger(ingameFriends))
    }

    /**
     * The chat endpoints live under the "chat/" path prefix.
     */
    fun getChatMessages(feedId: String): Deferred<IdChatMessages> = post("chat/feed.messages", mapOf(
            "feedId" to feedId
    )).then(::handleResponseData).then(ChatMessagesFactory)

    fun sendChatMessage(message: String, feedId: String): Deferred<Boolean> = post("chat/feed.send", mapOf(
        "feedId" to feedId,
        "message" to message
    )).then(::handleResponse).then {
        true
    }

    fun getProfiles(friends: List<IdFriendInfo>): Deferred<List<IdPublicProfile>> {
        if (friends.isEmpty()) {
            return CompletableDeferred(emptyList())
        }
        // "FULL" asks for the full format, which PublicProfilesParser then parses.
        return getProfilesList(friends.map {
            it.account
        }, "FULL", null, PublicProfilesParser)
    }

    /**
     * Without parameters, this reads the signed-in user's own profile into IdProfile.
     */
    fun getProfile(): Deferred<IdProfile> = post("profile.get").then(::handleResponseData).then(ProfileFactory.instance)

    /**
     * Other accounts use the same endpoint with identifying parameters and are parsed as public
     * profiles.
     */
    fun getProfile(account: IdSocialAccount): Deferred<IdPublicProfile> = post("profile.get", mapOfValueNotNull(
            "scid" to account.scid,
            "appAccount" to account.appAccount?.account,
            "app" to account.appAccount?.app?.app
    )).then(::handleResponseData).then(PublicProfileFactory)

    fun getProfileWithProfileId(profileId: String): Deferred<IdPublicProfile> = post("profile.get", mapOf("profileId" to profileId)).then(::handleResponseData).then(PublicProfileFactory)

    /**
     * Only fields that are not null are sent. Booleans are sent as the strings "true" or "false",
     * and the response goes through the warnings-aware handler.
     */
    fun setProfile(name: String? = null, avatarImage: String? = null, forcedOffline: Boolean? = null, blockIncomingFriendRequests: Boolean? = null): Deferred<IdSetProfileResponse> = post("profile.set", mapOfValueNotNull(
            "name" to name,
            "avatarImage" to avatarImage,
            "forcedOfflineStatus" to forcedOffline?.let { if (it) "true" else "false" },
            "blockIncomingFriendRequests" to blockIncomingFriendRequests?.let { if (it) "true" else "false" }
    )).then(::handleResponseDataWithWarnings).then(ProfileSetResponseFactory.instance)

    fun reportName(scid: String, name: String): Deferred<Unit> = post("profile.report", mapOf(
        "scid" to scid,
        "name" to name
    )).then(::handleResponse).then {
        Unit
    }

    /**
     * The result is the name that was passed in once the check passes; the response data is not
     * read.
     */
    fun validateProfile(name: String): Deferred<String> = post("profile.validate", mapOf("name" to name)).then(::handleResponse).then { name }

    fun reportImage(scid: String, imageURL: String): Deferred<Unit> = post("profile-image.report", mapOf(
        "scid" to scid,
        "imageURL" to imageURL
    )).then(::handleResponse).then {
        Unit
    }

    /**
     * Compresses to JPEG at quality 80, then Base64 with NO_WRAP so the parameter is one line. use
     * closes the stream after the bytes are copied.
     */
    fun uploadProfileImage(image: Bitmap): Deferred<IdProfileImageUpload> {
        val temp = ByteArrayOutputStream().use {
            image.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
        val imageString = Base64.encodeToString(temp, Base64.NO_WRAP)
        val job = post("profile-image.upload", mapOf("image" to imageString), null)
        // Keeps the raw post job so that cancelling the chained result also cancels the request.
        return with(job) { then(::handleResponseData)
            .then(ProfileImageUploadFactory.instance)
            .onCancel { job.cancel() } }
    }

     fun completeProfileImageUpload(imageId: String, accept: Boolean): Deferred<IdProfileImageComplete> {
         // accept is sent as the string "true" or "false"; cancelling the result cancels the post,
         // as in uploadProfileImage.
         val job = post("profile-image.complete", mapOf("imageId" to imageId, "accept" to accept.toString()), null)
         return with(job) { then(::handleResponseData)
             .then(ProfileImageFactory)
             .onCancel { job.cancel() } }
    }

    fun getProfileImageUploadStatus(imageId: String): Deferred<IdProfileImageStatus> {
        // Checks upload progress for an imageId; cancelling the result also cancels the underlying
        // request.
        val job = post("profile-image.status", mapOf("imageId" to imageId), null)
        return with(job) { then(::handleResponseData)
            .then(ProfileImageStatusFactory.instance)
            .onCancel { job.cancel() } }
    }
}
