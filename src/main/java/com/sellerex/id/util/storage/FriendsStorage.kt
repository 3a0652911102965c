/*
 * Keeps the signed-in user's friends, sent invites, received invites and strangers as one state
 * that holds either the fetched lists or the last load error. That state changes only when Action
 * objects are dispatched; each Action's invoke derives the next state from the current one. Reads
 * go through the friends property, which serves the held lists until a time-based lifetime passes
 * and otherwise fetches through a promise cache. Request operations call the social API, some
 * after an optimistic local Action that a later Action confirms or reverts, while the event
 * methods apply Actions directly. Changes also adjust the invite badge and the game friend list
 * from getProfileInfo, and notify weakly held listeners on the main thread.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.success
import com.sellerex.id.util.then

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import java.util.Date
import java.util.WeakHashMap

internal class FriendsStorage : Storage<Either<IdFriends, NormalizedError>>() {
    /**
     * Time in milliseconds when the last friends fetch started; 0 marks the lists as expired, so
     * the next read of friends fetches.
     */
    private var lastUpdate: Long = 0L
    /**
     * Null until getProfileInfo is called, and every update to it below is skipped while it is
     * null; each getProfileInfo call replaces it, so only the latest onChanges callback is fed.
     */
    private var idFriends: IdFriendsStorage? = null
    /**
     * Public and mutable; a larger value keeps serving the held lists longer before a read
     * triggers a new fetch.
     */
    var localCacheLifetimeInMillis: Long = 10 * 1000L

    /**
     * Callbacks receive either a full refreshed profile or just an account with its new
     * relationship status; updatePublicProfiles invokes both on the main thread.
     */
    interface PublicProfileChangedListener {
        fun publicProfileChanged(profile: IdPublicProfile)
        fun publicProfileChanged(account: IdSocialAccount, status: IdRelationshipStatus)
    }

    /**
     * Used as a weak set: a key vanishes once the listener is no longer strongly referenced
     * elsewhere, so an unregistered listener is not kept alive by this map; the Int value is
     * always 0 and never read.
     */
    private val publicProfileChangedListeners = WeakHashMap<PublicProfileChangedListener, Int>()

    private fun expireCache() {
        lastUpdate = 0
    }

    /**
     * True once the lifetime has passed since lastUpdate. With the default 10000 ms and lastUpdate
     * 5000, a read at now 14000 gives 4000 > 5000, which is false, so the held lists are served;
     * at now 15001 it gives 5001 > 5000 and a fetch is made.
     */
    private val shouldRefreshFromServer: Boolean
        get() {
            return System.currentTimeMillis() - localCacheLifetimeInMillis > lastUpdate
        }

    private lateinit var getFriendsCache: PromiseCache<IdFriends>

    init {
        // The key argument is ignored, so every get uses the same loader. ClearError first drops a
        // stale error, leaving the state null or the old lists while loading. lastUpdate is
        // stamped at the start, so the lifetime counts from when the request began rather than
        // when it finished.
        getFriendsCache = PromiseCache { _ ->
            action(Action.ClearError)
            lastUpdate = System.currentTimeMillis()
            val deferred = SupercellId.sharedServices.socialApi.getFriends()
            deferred.success {
                action(Action.ResetTo(it))
                // When websocket presence is disabled, presence comes from this response instead;
                // friends without a presence value are left out of the reset map.
                if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                    val socialsWithPresence = it.friends
                            .mapNotNull {
                                // presence is optional field so mapping the list if non-null
                                it.presence?.let { pr ->
                                    Pair(it.account, pr.asIdPresenceStatus)
                                }
                            }.toMap()

                    SupercellId.sharedServices.presences.resetTo(socialsWithPresence)
                }
                // Sets the badge to the absolute count of received invites, overwriting whatever
                // the incremental adjustments below had accumulated.
                SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(it.receivedInvites.size)
                // The cache is cleared whether the request succeeds here or fails below.
                getFriendsCache.clear()
            }.fail {
                val normalizedError = NormalizedError.from(it)
                // The error replaces the held lists, so the friends getter finds no Left value and
                // fetches again on its next read, whatever the lifetime.
                action(Action.SetError(normalizedError))
                getFriendsCache.clear()
            }
            deferred
        }
    }

    val friends: Deferred<IdFriends>
        get() {
            // state?.left is null both when nothing has been loaded and when the last load failed;
            // either case forces a fetch.
            val maybeRequestResult = state?.left
            return when {
                shouldRefreshFromServer || maybeRequestResult == null -> getFriendsCache.get("")
                else -> CompletableDeferred(maybeRequestResult)
            }
        }

    fun createRequest(account: IdSocialAccount, greet: String? = null): Deferred<Boolean> {
        // Wraps the batch call and picks out this account's result: true on success, the
        // per-account Throwable rethrown on failure, and a generic ApiError if the response map
        // has no entry for the account.
        return createRequests(listOf(account), greet).then {
            return@then when (val value = it[account]) {
                is Either.Left -> true
                is Either.Right -> throw value.value
                else -> throw ApiError("generic")
            }
        }
    }

    /**
     * No optimistic local change is made; on success the held lists are only expired, so the next
     * friends read fetches the new sent invites from the server.
     */
    fun createRequests(accounts: List<IdSocialAccount>, greet: String? = null): Deferred<Map<IdSocialAccount, Either<Boolean, Throwable>>> {
        val deferred = SupercellId.sharedServices.socialApi.createFriendRequest(accounts, greet)
        deferred.success {
            // Expire the local cache so the next read refreshes from the server.
            expireCache()

            val responses = it

            // Keeps the accounts whose per-account result is a Left.
            val connectedAccounts = responses
                .filter {
                    it.value.left != null
                }
                .mapNotNull {
                    it.key
                } // Keep the accounts whose request succeeded.

            // Listeners learn of the sent state right away, stamped with the current time, before
            // any refetch.
            updatePublicProfiles(connectedAccounts, IdRelationshipStatus.Acquaintance.RequestSent(Date()))
        }
        return deferred
    }

    /**
     * Presence is updated from the response only when websocket presence is disabled; listeners
     * then receive the whole profile.
     */
    fun getProfile(account: IdSocialAccount): Deferred<IdPublicProfile> {
        val profileDeferred = SupercellId.sharedServices.socialApi.getProfile(account)
        return profileDeferred.success { profile ->
            if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                SupercellId.sharedServices.presences.update(profile.account, profile.presence?.asIdPresenceStatus)
            }
            updatePublicProfiles(listOf(profile))
        }
    }

    /**
     * Same flow as getProfile, but the profile is looked up by profile id and presence uses the
     * account from the response.
     */
    fun getProfileWithProfileId(profileId: String): Deferred<IdPublicProfile> {
        val profileDeferred = SupercellId.sharedServices.socialApi.getProfileWithProfileId(profileId)
        return profileDeferred.success { profile ->
            if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
                SupercellId.sharedServices.presences.update(profile.account, profile.presence?.asIdPresenceStatus)
            }
            updatePublicProfiles(listOf(profile))
        }
    }

    /**
     * Single-account wrapper over acceptRequests, resolving to the accepted profile or rethrowing
     * the per-account error as createRequest does.
     */
    fun acceptRequest(account: IdSocialAccount): Deferred<IdPublicProfile> {
        return acceptRequests(listOf(account)).then {
            return@then when (val value = it[account]) {
                is Either.Left -> value.value
                is Either.Right -> throw value.value
                else -> throw ApiError("generic")
            }
        }
    }

    fun acceptRequests(accounts: List<IdSocialAccount>): Deferred<Map<IdSocialAccount, Either<IdPublicProfile, Throwable>>> {
        // Optimistically moves the invites into friends before the server answers; AcceptRequests
        // below then replaces them with server profiles or moves failed ones back.
        action(Action.LocalAcceptRequests(accounts))
        val deferred = SupercellId.sharedServices.socialApi.acceptFriendRequest(accounts)
        deferred.success { responses ->
            val successfulAccounts = responses.values.mapNotNull {
                when (it) {
                    is Either.Left -> it.value
                    is Either.Right -> null
                }
            }

            // Accounts whose result is a Right; AcceptRequests undoes their optimistic move.
            val failedAccounts = responses.mapNotNull { if (it.value is Either.Right) it.key else null }

            action(Action.AcceptRequests(successfulAccounts, failedAccounts))

            // Lowers the badge only by the number of accepted invites, so failed ones stay
            // counted.
            SupercellId.sharedServices.notificationBadge.addReceivedInvites(-(successfulAccounts.size))

            // only profiles connected to the current game become friends in the game's list
            val friends = successfulAccounts.mapNotNull { profile ->
                profile.connectedSystems.firstOrNull { it.game == SupercellId.sharedServices.configuration.game }
                        ?.let { IdFriend(profile.account, profile.name ?: "", profile.image) }
            }

            // The game list changes only if getProfileInfo has created it and at least one
            // accepted profile is connected to the configured game.
            if (friends.isNotEmpty()) idFriends?.add(friends)

            updatePublicProfiles(successfulAccounts)
        }
        deferred.fail {
            // A failure of the whole call treats every account as failed, so all optimistic moves
            // are reverted.
            action(Action.AcceptRequests(emptyList(), accounts))
        }
        return deferred
    }

    fun rejectRequest(account: IdSocialAccount): Deferred<Unit> {
        // Optimistically moves the invite to strangers. Success then removes the account from
        // every list, while failure moves it back to received invites through
        // RollBackRejectRequests.
        action(Action.LocalRejectRequests(listOf(account)))
        val deferred = SupercellId.sharedServices.socialApi.rejectFriendRequest(account)
        deferred.success {
            action(Action.Remove(account))
            SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
            updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
        }
        deferred.fail {
            action(Action.RollBackRejectRequests(listOf(account)))
        }
        return deferred
    }

    fun cancelRequest(account: IdSocialAccount): Deferred<Unit> {
        // Unlike rejectRequest, there is no optimistic step: the state and listeners change only
        // after the server confirms.
        val deferred = SupercellId.sharedServices.socialApi.cancelFriendRequest(account)
        deferred.success {
            action(Action.Remove(account))
            updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
        }
        return deferred
    }

    fun removeFriend(account: IdSocialAccount): Deferred<Unit> {
        // As with cancelRequest, the state changes only on success, but the account is also
        // dropped from the game friend list.
        val deferred = SupercellId.sharedServices.socialApi.removeFriend(account)
        deferred.success {
            action(Action.Remove(account))
            idFriends?.remove(account)
            updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
        }
        return deferred
    }

    /**
     * Applies an acceptance without a network call; the game list and listeners are updated even
     * when RequestAccepted finds no matching sent invite and leaves the state unchanged.
     */
    fun friendRequestAccepted(idFriend: IdFriend) {
        action(Action.RequestAccepted(idFriend.account))
        idFriends?.add(listOf(idFriend))
        updatePublicProfiles(listOf(idFriend.account), IdRelationshipStatus.Acquaintance.Friends(Date()))
    }

    /**
     * The badge is incremented on each call, while RequestCreated keeps at most one received
     * invite per account.
     */
    fun friendRequestCreated(account: IdSocialAccount, name: String?, image: ProfileImage) {
        action(Action.RequestCreated(account, name, image))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(1)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Acquaintance.RequestReceived(Date()))
    }

    /**
     * Removes the account from all lists and decrements the badge on each call, whether or not an
     * invite from that account was held.
     */
    fun friendRequestCancelled(account: IdSocialAccount) {
        action(Action.Remove(account))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    fun friendRemoved(account: IdSocialAccount) {
        action(Action.Remove(account))
        idFriends?.remove(account)
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    /**
     * Only removes the account and notifies; the badge, which counts received invites, is not
     * touched.
     */
    fun friendRequestRejected(account: IdSocialAccount) {
        action(Action.Remove(account))
        updatePublicProfiles(listOf(account), IdRelationshipStatus.Strangers)
    }

    /**
     * Registering the same listener twice keeps a single entry.
     */
    fun addPublicProfileChangedListener(listener: PublicProfileChangedListener) = synchronized(publicProfileChangedListeners) {
        publicProfileChangedListeners[listener] = 0
    }

    fun removePublicProfileChangedListener(listener: PublicProfileChangedListener) = synchronized(publicProfileChangedListeners) {
        publicProfileChangedListeners.remove(listener)
    }

    /**
     * Replaces any previous IdFriendsStorage, so earlier callbacks stop receiving the add and
     * remove updates made by this class.
     */
    fun getProfileInfo(onChanges: (List<IdFriend>) -> Unit): Deferred<IdProfileInfo> {
        idFriends = IdFriendsStorage(onChanges)
        return idFriends!!.profileInfo
    }

    /**
     * The listener set is copied under the lock and iterated outside it, so a callback may add or
     * remove listeners without a concurrent modification. Listeners are called in no fixed order,
     * and each one receives every profile.
     */
    private fun updatePublicProfiles(f: List<IdPublicProfile>) {
        runInMainThread {
            // invoke the listener hook on the main thread.
            val listeners = synchronized(publicProfileChangedListeners) { publicProfileChangedListeners.keys.toList() }
            listeners
                .forEach { listener: PublicProfileChangedListener ->
                    f.forEach { listener.publicProfileChanged(it) }
                }
        }
    }

    /**
     * Same dispatch as the profile overload, passing the one status with every account.
     */
    private fun updatePublicProfiles(f: List<IdSocialAccount>, g: IdRelationshipStatus) {
        runInMainThread {
            // invoke the listener hook on the main thread.
            val listeners = synchronized(publicProfileChangedListeners) { publicProfileChangedListeners.keys.toList() }
            listeners
                .forEach { listener: PublicProfileChangedListener ->
                    f.forEach { listener.publicProfileChanged(it, g) }
                }
        }
    }

    /**
     * Each action derives the next state from the current one, which is null before any load; most
     * actions edit only a Left value and return an error or null state unchanged.
     */
    private sealed class Action : Actionable<Either<IdFriends, NormalizedError>?> {
        data class ResetTo(val friends: IdFriends) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError> {
                return Either.Left(friends)
            }
        }

        data class SetError(val exception: NormalizedError) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError> {
                return Either.Right(exception)
            }
        }

        /**
         * Keeps held lists or null as they are, but turns an error into null.
         */
        object ClearError : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return maybeFriends.takeIf { it !is Either.Right }
            }
        }

        data class Remove(val account: IdSocialAccount) : Action() {
            /**
             * Filters the account out of all four lists; an error or null state is returned
             * unchanged.
             */
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? = maybeFriends?.left?.let { friends -> Either.Left(
                    friends.copy(
                            friends = friends.friends.filter { it.account != account },
                            sentInvites = friends.sentInvites.filter { it.account != account },
                            receivedInvites = friends.receivedInvites.filter { it.account != account },
                            strangers = friends.strangers.filter { it.account != account })) } ?: maybeFriends
        }

        data class AcceptRequests(val profiles: List<IdPublicProfile>, val failedRequests: List<IdSocialAccount>) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                // Example: friends [A, B, C] after LocalAcceptRequests moved B and C, profiles
                // holding C, and failedRequests [B]. Friends becomes [A] plus the server's C, C is
                // dropped from received invites, and B is taken from friends and appended to
                // received invites.
                return when {
                    (profiles.isEmpty() && failedRequests.isEmpty()) -> maybeFriends
                    else -> maybeFriends?.left?.let { currentFriends ->
                        val accounts = HashSet(profiles.map { it.account })
                        val newFriends: List<IdFriendInfo> = profiles.map { IdFriendInfo(it) }
                        // Existing entries for accepted accounts are replaced by fresh
                        // IdFriendInfo built from the server profiles; failed accounts are removed
                        // here and re-added to received invites below.
                        val friends = currentFriends.friends.filterNot { it.account in accounts || it.account in failedRequests } + newFriends
                        val receivedInvites = currentFriends.receivedInvites.filterNot { it.account in accounts }
                        val failedFriendRequest: List<IdFriendInfo> = currentFriends.friends.filter { it.account in failedRequests }
                        Either.Left(currentFriends.copy(friends = friends, receivedInvites = receivedInvites + failedFriendRequest))
                    } ?: maybeFriends
                }
            }
        }

        data class LocalAcceptRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                // Matching invites are appended to friends in their received order; an account
                // with no received invite is ignored.
                return when (maybeFriends != null) {
                    true -> maybeFriends.left?.let { currentFriends ->
                        val accounts = HashSet(accounts)
                        if (accounts.isEmpty()) maybeFriends else {
                            val friends = currentFriends.friends + currentFriends.receivedInvites.filter { it.account in accounts }
                            val receivedInvites = currentFriends.receivedInvites.filterNot { it.account in accounts }
                            Either.Left(currentFriends.copy(friends = friends, receivedInvites = receivedInvites))
                        }
                    } ?: maybeFriends
                    else -> maybeFriends
                }
            }
        }

        /**
         * Mirror of LocalAcceptRequests that moves the matching invites into strangers instead of
         * friends.
         */
        data class LocalRejectRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return when (maybeFriends != null) {
                    true -> maybeFriends.left?.let { currentFriends ->
                        val accounts = HashSet(accounts)
                        if (accounts.isEmpty()) maybeFriends else {
                            val strangers = currentFriends.strangers + currentFriends.receivedInvites.filter { it.account in accounts }
                            val receivedInvites = currentFriends.receivedInvites.filterNot { it.account in accounts }
                            Either.Left(currentFriends.copy(receivedInvites = receivedInvites, strangers = strangers))
                        }
                    } ?: maybeFriends
                    else -> maybeFriends
                }
            }
        }

        /**
         * Reverses LocalRejectRequests by moving matching strangers to the end of received
         * invites, so the account's earlier position in that list is not kept.
         */
        data class RollBackRejectRequests(val accounts: List<IdSocialAccount>) : Action() {
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? {
                return when (maybeFriends != null) {
                    true -> maybeFriends.left?.let { currentFriends ->
                        val accounts = HashSet(accounts)
                        if (accounts.isEmpty()) maybeFriends else {
                            val strangers = currentFriends.strangers.filterNot { it.account in accounts }
                            val receivedInvites = currentFriends.receivedInvites + currentFriends.strangers.filter { it.account in accounts }
                            Either.Left(currentFriends.copy(receivedInvites = receivedInvites, strangers = strangers))
                        }
                    } ?: maybeFriends
                    else -> maybeFriends
                }
            }
        }

        data class RequestCreated(val account: IdSocialAccount, val name: String?, val image: ProfileImage) : Action() {
            /**
             * Drops any earlier invite from the same account before appending a new one stamped
             * with the current time, so repeated events leave one entry.
             */
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? = maybeFriends?.left?.let { friends ->
                val filteredReceivedInvites = friends.receivedInvites.filter { it.account != account }
                val receivedInvites = (filteredReceivedInvites + IdFriendInfo(
                        account,
                        name,
                        image,
                        null,
                        IdRelationshipStatus.Acquaintance.RequestReceived(Date()),
                        0,
                        false,
                        emptyList()))
                Either.Left(friends.copy(receivedInvites = receivedInvites))
            } ?: maybeFriends
        }

        data class RequestAccepted(val account: IdSocialAccount) : Action() {
            /**
             * Only an account found in sent invites is promoted: its entry is copied with a
             * Friends status dated now and moved from sent invites to friends; otherwise the state
             * is unchanged.
             */
            override fun invoke(maybeFriends: Either<IdFriends, NormalizedError>?): Either<IdFriends, NormalizedError>? = maybeFriends?.left?.let { friends ->
                val maybeFriend = friends.sentInvites.firstOrNull { it.account == account }
                when (maybeFriend != null) {
                    true -> {
                        val newFriend = maybeFriend.copy(relationship = IdRelationshipStatus.Acquaintance.Friends(Date()))
                        val friendsList = (friends.friends + newFriend)
                        val sentInvites = friends.sentInvites.filterNot { it.account == account }
                        Either.Left(friends.copy(friends = friendsList, sentInvites = sentInvites))
                    }
                    else -> maybeFriends
                }
            } ?: maybeFriends
        }
    }
}
