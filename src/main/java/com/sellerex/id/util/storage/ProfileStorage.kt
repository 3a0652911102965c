/*
 * Keeps the signed-in user's profile in memory and mirrors the server-confirmed copy to
 * SharedPreferences under the supercellId. It also coordinates profile edits and image uploads
 * with the social API. Edits first apply an optimistic change through an Action, then call the
 * server. Success resets state from the server response, and failure rolls the change back.
 * onStateChanged writes each new server profile to preferences, and at construction the stored
 * copy is loaded on a background task. The companion keeps a process-wide cache of shared profiles
 * that is merged with preferences when cached profiles are read for many ids.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.SharedProfile
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdProfileImageStatus
import com.sellerex.id.model.IdProfileImageUpload
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.fail
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.onCancel
import com.sellerex.id.util.success
import com.sellerex.id.util.task
import com.sellerex.id.util.then
import com.sellerex.id.util.thenAsync
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

internal class ProfileStorage(val context: Context, val supercellId: String?) : Storage<ProfileData>() {
    init {
        // When supercellId is null or empty, loading returns at once, and saving does too, so such
        // an instance never touches preferences.
        loadFromPersistentStorage()
    }

    /**
     * Each action maps the current ProfileData, which may be null, to the next one and is applied
     * through action().
     */
    private sealed class Action : Actionable<ProfileData> {
        object RollbackLocal : Action() {
            /**
             * Drops the local overlay by calling setLocal(null). A null state stays null.
             */
            override fun invoke(data: ProfileData?): ProfileData? =
                    data?.setLocal(null)
        }

        object RemoveUnderReviewImageUrlLocal : Action() {
            override fun invoke(data: ProfileData?): ProfileData? {
                return data?.setLocal(data.profile.copy(underReviewImageURL = null))
            }
        }

        /**
         * A null argument means keep the current value, so this action can never clear a field to
         * null. For example, UpdateLocal(name = "A") changes only the name.
         */
        data class UpdateLocal (
            val name: String? = null,
            val avatarImage: String? = null,
            val imageUrl: String? = null,
            val imageId: String? = null,
            val underReviewImageUrl: String? = null,
            val underReviewImageId: String? = null,
            val forcedOfflineStatus: Boolean? = null,
            val blockIncomingFriendRequests: Boolean? = null
        ) : Action() {
            override fun invoke(data: ProfileData?): ProfileData? {
                // With no state loaded yet, the edit is dropped and state stays null.
                if (data == null) return null

                val profile = data.profile
                return data.setLocal(profile.copy(
                    name = name ?: profile.name,
                    avatarImage = avatarImage ?: profile.avatarImage,
                    imageURL = imageUrl ?: profile.imageURL,
                    imageId = imageId ?: profile.imageId,
                    underReviewImageURL = underReviewImageUrl ?: profile.underReviewImageURL,
                    underReviewImageId = underReviewImageId ?: profile.underReviewImageId,
                    forcedOfflineStatus = forcedOfflineStatus ?: profile.forcedOfflineStatus,
                    blockIncomingFriendRequests = blockIncomingFriendRequests ?: profile.blockIncomingFriendRequests
                ))
            }
        }

        data class ResetFromPersistentStorage(val profile: IdProfile) : Action() {
            /**
             * Fills only an empty state, so a profile already set from the server wins over the
             * disk copy that loads later on a background task.
             */
            override fun invoke(data: ProfileData?): ProfileData? =
                    data ?: ProfileData.FromPersistentStorage(profile)
        }

        data class ResetFromServer(val profile: IdProfile) : Action() {
            /**
             * Replaces the whole state, discarding any local overlay.
             */
            override fun invoke(data: ProfileData?) = ProfileData.FromServer(profile)
        }

        data class UpdateFromServer(val profileInfo: IdProfileInfo) : Action() {
            override fun invoke(data: ProfileData?): ProfileData.FromServer? {
                // Fields that IdProfileInfo lacks are carried over from the current profile. These
                // are the systems lists, email, accountProtection, conf and the young-player flag.
                // With no state they default to empty lists, false or null.
                return ProfileData.FromServer(IdProfile(
                        account = profileInfo.account,
                        name = profileInfo.name,
                        nameChangeAllowed = profileInfo.nameChangeAllowed,
                        avatarImage = profileInfo.avatarImage,
                        imageURL = profileInfo.imageURL,
                        imageId = profileInfo.imageId,
                        imageChangeAllowed = profileInfo.imageChangeAllowed,
                        underReviewImageURL = profileInfo.underReviewImageURL,
                        underReviewImageId = profileInfo.underReviewImageId,
                        qrCodeURL = profileInfo.qrCodeURL,
                        universalLink = profileInfo.universalLink,
                        forcedOfflineStatus = profileInfo.forcedOfflineStatus,
                        blockIncomingFriendRequests = profileInfo.blockIncomingFriendRequests,
                        availableSystems = data?.profile?.availableSystems ?: emptyList(),
                        connectedSystems = data?.profile?.connectedSystems ?: emptyList(),
                        supportTier = profileInfo.supportTier,
                        hasYoungPlayerAccountsConnected = data?.profile?.hasYoungPlayerAccountsConnected ?: false,
                        email = data?.profile?.email,
                        accountProtection = data?.profile?.accountProtection,
                        conf = data?.profile?.conf
                ))
            }
        }
    }

    companion object {
        const val ID_PROFILES_SHARED_PREF = "IdProfiles"

        /**
         * Lives in the companion, so it is shared by every instance. It is filled from
         * getSharedProfiles results and read in getCachedProfiles.
         */
        private val cachedProfiles = ConcurrentHashMap<String, SharedProfile>()

        fun clearPersistentStorage(context: Context) {
            // Empties the in-memory cache and the whole preferences file, for every id. API 24+
            // deletes the file, while older versions clear it and apply the change.
            task {
                cachedProfiles.clear()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences(ID_PROFILES_SHARED_PREF)
                } else {
                    context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)
                            ?.edit()
                            ?.apply {
                                clear()
                                apply()
                            }
                }
            }
        }

        fun getCachedProfiles(context: Context, supercellIds: List<String>): Deferred<Map<String, SharedProfile>>
                = task {
            // Ids with no stored entry or with unparsable JSON are skipped rather than failing the
            // task.
            val profilesFromSharedPreferences = context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)?.let { sharedPreferences ->
                supercellIds.mapNotNull { supercellId ->
                    sharedPreferences.getString(supercellId, null)?.let { data ->
                        try {
                            JSONObject(data).let { jsonObject ->
                                IdProfile(jsonObject).toSharedProfile()
                            }
                        } catch (ex: JSONException) {
                            null
                        }
                    }
                }
            } ?: emptyList()

            val profilesFromPendingRequest = supercellIds.mapNotNull { supercellId ->
                cachedProfiles[supercellId]
            }

            // associateBy keeps the last element for a duplicate key. Cache entries come after
            // preferences entries, so they win for the same scid. Keys come from each profile's
            // scid, not from the requested id.
            return@task (profilesFromSharedPreferences + profilesFromPendingRequest)
                    .associateBy {
                        it.scid
                    }
        }

        fun getSharedProfiles(accountTokens: List<String>): Deferred<Map<String, SharedProfile>> {
            // On success the whole result map is merged into cachedProfiles. A failure leaves the
            // cache untouched.
            return SupercellId.sharedServices.accountApi
                    .getSharedProfiles(accountTokens)
                    .success { sharedProfilesMap ->
                        cachedProfiles.putAll(sharedProfilesMap)
                    }
        }
    }

    /**
     * Works together with nextUploadStatus to poll. Each fetch is followed by a delayed refetch
     * while the status is pending. statusTask is captured so a cancel can reach whichever step is
     * in flight at this level.
     */
    private fun getProfileImageUploadStatus(imageId: String): Deferred<IdProfileImageStatus> {
        var statusTask: Deferred<IdProfileImageStatus>? = null
        val task = SupercellId.sharedServices.socialApi.getProfileImageUploadStatus(imageId)

        return task
                .thenAsync {
                    statusTask = nextUploadStatus(imageId, it)
                    statusTask as Deferred<IdProfileImageStatus>
                }
                .onCancel {
                    statusTask?.cancel(it)
                    task.cancel(it)
                }
    }

    // Polls again after a delay while the image is still submitted and not yet processed.
    private fun nextUploadStatus(imageId: String, status: IdProfileImageStatus): Deferred<IdProfileImageStatus> {
        // For example, SUBMITTED with IN_REVIEW schedules another fetch. SUBMITTED with any other
        // processing status, or any other actionStatus, ends the chain with an already-completed
        // deferred. Polling goes on as long as the status stays pending, until cancelled.
        return if (status.actionStatus == "SUBMITTED" && (status.processingStatus == "NONE" || status.processingStatus == "IN_REVIEW")) {
            var statusTask: Deferred<IdProfileImageStatus>? = null
            // Waits 1000 ms when the remote configuration has no value for this key.
            val delay = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.UPLOAD_STATUS_REFRESH_RATE) ?: 1000L
            ofDelay(delay)
                    .thenAsync {
                        statusTask = getProfileImageUploadStatus(imageId)
                        statusTask as Deferred<IdProfileImageStatus>
                    }
                    .onCancel {
                        statusTask?.cancel(it)
                    }
        } else CompletableDeferred(status)
    }

    private fun uploadProfileImage(bitmap: Bitmap): Deferred<IdProfileImageUpload> {
        return SupercellId.sharedServices.socialApi.uploadProfileImage(bitmap)
    }

    fun cancelProfileImageUpload(imageId: String): Deferred<Unit> {
        // Removes the under-review image locally before the server is told to discard it (false).
        action(Action.RemoveUnderReviewImageUrlLocal)

        return SupercellId.sharedServices.socialApi.completeProfileImageUpload(imageId, false)
                .then { profile }
                .then {  }
                .fail { action(Action.RollbackLocal) }
    }

    fun confirmProfileImageUpload(imageId: String, imageUrl: String, isUnderReview: Boolean): Deferred<Unit> {

        // isUnderReview decides which pair of fields the optimistic update fills. The server call
        // then confirms the upload (true).
        if (isUnderReview) {
            action(Action.UpdateLocal(underReviewImageUrl = imageUrl, underReviewImageId = imageId))
        } else {
            action(Action.UpdateLocal(imageUrl = imageUrl, imageId = imageId))
        }

        return SupercellId.sharedServices.socialApi.completeProfileImageUpload(imageId, true)
                .then { profile }
                .then {  }
                .fail { action(Action.RollbackLocal) }
    }

    val profile: Deferred<IdProfile>
        get() = SupercellId.sharedServices.socialApi.getProfile().success {
            action(Action.ResetFromServer(it))
            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(it.needsOnboarding)
        }

    fun setProfile(name: String? = null, avatarImage: String? = null, forcedOfflineStatus: Boolean? = null, blockIncomingFriendRequests: Boolean? = null): Deferred<IdSetProfileResponse> {
        // Null arguments leave those fields unchanged locally and are passed to the API as they
        // are.
        action(Action.UpdateLocal(
            name = name,
            avatarImage = avatarImage,
            forcedOfflineStatus = forcedOfflineStatus,
            blockIncomingFriendRequests = blockIncomingFriendRequests
        ))

        return SupercellId.sharedServices.socialApi.setProfile(name, avatarImage, forcedOfflineStatus, blockIncomingFriendRequests)
                .success {
                    action(Action.ResetFromServer(it.profile))
                    SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(it.profile.needsOnboarding)
                }
                .fail {
                    action(Action.RollbackLocal)
                    // The badge follows the state read after the rollback was dispatched, and is
                    // false when there is no state.
                    SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(state?.profile?.needsOnboarding ?: false)
                }
    }

    fun updateFromServer(profileInfo: IdProfileInfo) {
        // The badge is set before the state update. Unlike setProfile, there is no local overlay
        // and nothing to roll back.
        SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(profileInfo.needsOnboarding)
        action(Action.UpdateFromServer(profileInfo))
    }

    fun uploadProfileImageAndWaitForStatusCompletion(image: Bitmap): Deferred<ProfileImageUploadResponse> {
        val task = uploadProfileImage(image)
        var statusTask: Deferred<IdProfileImageStatus>? = null

        // The steps are: upload, then poll the returned imageId until its status settles, then map
        // the result. A cancel stops both the upload and any polling step.
        return task.thenAsync {
                    statusTask = getProfileImageUploadStatus(it.imageId)
                    statusTask as Deferred<IdProfileImageStatus>
                }
                .then { it.toUploadResponse() }
                .onCancel {
                    task.cancel(it)
                    statusTask?.cancel(it)
                }
    }

    private fun IdProfileImageStatus.toUploadResponse(): ProfileImageUploadResponse {
        val status = ProfileImageUploadStatus.fromStatusString(processingStatus)
        // OK and UNDER_REVIEW need a non-null url, and REJECTED needs none. Anything else,
        // including OK with a null url, throws ApiError("generic"), which fails the returned
        // deferred.
        return when {
            status == ProfileImageUploadStatus.OK && url != null -> ProfileImageUploadResponse.Ok(imageId, url)
            status == ProfileImageUploadStatus.UNDER_REVIEW && url != null -> ProfileImageUploadResponse.UnderReview(imageId, url)
            status == ProfileImageUploadStatus.REJECTED -> ProfileImageUploadResponse.Rejected
            else -> throw ApiError("generic")
        }
    }

    override fun onStateChanged(oldState: ProfileData?, newState: ProfileData?) {
        val oldProfile = oldState?.profileFromServer
        val newProfile = newState?.profileFromServer
        // Only profileFromServer is compared and saved, so optimistic local edits are never
        // written to disk. A change to null does not erase the stored copy.
        if (oldProfile != newProfile && newProfile != null) {
            saveToPersistentStorage(newProfile)
        }
    }

    private fun loadFromPersistentStorage() {
        if (supercellId.isNullOrEmpty()) return

        Log.d("ProfileStorage", "load from persistent storage $supercellId")

        // Reads on a background task, so the stored profile lands after construction returns.
        task {
            context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE)?.let { sharedPreferences ->
                sharedPreferences.getString(supercellId, null)
                        ?.let { data ->
                            var profile: IdProfile? = null
                            // A JSONException leaves profile null, so nothing is applied and the
                            // badge is left unchanged.
                            try {
                                profile = IdProfile(JSONObject(data))
                            } catch (ex: JSONException) {
                            }

                            profile
                        }
                        ?.let { profile ->
                            action(Action.ResetFromPersistentStorage(profile))
                            SupercellId.sharedServices.notificationBadge.setNeedsOnboardingTo(profile.needsOnboarding)
                        }
            }
        }
    }

    private fun saveToPersistentStorage(profile: IdProfile) {
        if (supercellId.isNullOrEmpty()) return

        task {
            // Stores the profile as a JSON string under supercellId. apply() commits the write
            // asynchronously, so the log line below can run before it reaches disk.
            context.getSharedPreferences(ID_PROFILES_SHARED_PREF, Context.MODE_PRIVATE).edit().apply {
                putString(supercellId, profile.toJSONObject().toString())
                apply()
            }

            Log.d("ProfileStorage", "saved to persistent storage $supercellId")
        }
    }
}
