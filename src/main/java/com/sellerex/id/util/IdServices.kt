/*
 * Holds the per-session state of the SDK: the active configuration and account, the API clients
 * built from them, and the in-memory and persistent storages that cache profile, shop, friends,
 * presence and badge data. Construction runs the property initializers, then `init` builds the
 * storages, applies `update` and loads shared accounts. Each later `update` swaps the
 * configuration and account, rebuilds the account storages when the environment changes, and
 * rebuilds the in-memory storages when the signed-in account changes. Listeners registered on the
 * storages push every new state into `SupercellId`.
 */
package com.sellerex.id.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.Log

import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdPresence
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.api.AccountApiClient
import com.sellerex.id.api.EventApiClient
import com.sellerex.id.api.IngameAccountApiClient
import com.sellerex.id.api.IngameSettingsApiClient
import com.sellerex.id.api.InventoryApiClient
import com.sellerex.id.api.PresenceApiClient
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.remoteassets.LocalAssets
import com.sellerex.id.ui.remoteassets.RemoteAssetClient
import com.sellerex.id.ui.remoteassets.TemporaryAssetCache
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.GlobalStateStorage
import com.sellerex.id.util.storage.NotificationBadgeData
import com.sellerex.id.util.storage.NotificationBadgeStorage
import com.sellerex.id.util.storage.PresenceStorage
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.storage.ShopStorage

import java.util.Locale

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Property initializers and `init` run in source order, so every API client, `notificationQueue`
 * and `localAssets` exist before `init` calls `createStateStorages`, which uses them.
 */
internal class IdServices(val context: Context, config: IdConfiguration, currentAccount: IdAccount?) {

    /**
     * Replaced only by `update`; `createStateStorages` reads the value passed in rather than this
     * field.
     */
    var configuration: IdConfiguration = config
        private set

    /**
     * Computed once from the first configuration; `update` reuses these URLs even if
     * `productionScidEnabled` changes.
     */
    val apiUrls                    = ApiUrls(configuration.productionScidEnabled)
    var currentAccount: IdAccount? = currentAccount
        private set

    /**
     * Caches the last trimmed nickname with its validation result, so repeated reads for the same
     * name share one request.
     */
    private var validatedNickname: Pair<String, Deferred<String>>? = null

    /**
     * The lateinit storages are assigned in `createStateStorages`, apart from the two account
     * storages, which `update` assigns; all are set before `init` returns, and reading one earlier
     * throws.
     */
    lateinit var clientState:             ClientStateStorage
        private set
    lateinit var globalState:             GlobalStateStorage
        private set
    lateinit var itemStorage:             PersistentItemStorage
        private set
    lateinit var friends:                 FriendsStorage
        private set
    lateinit var notificationBadge:       NotificationBadgeStorage
        private set
    /**
     * Holds the listener registered on the current storage; it is replaced whenever the storages
     * are recreated.
     */
    private lateinit var notificationBadgeListener: (NotificationBadgeData?) -> Unit
    lateinit var persistentAccountStorage:PersistentAccountStorage
        private set
    lateinit var presences:               PresenceStorage
        private set
    private lateinit var presencesListener: (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit
    lateinit var profile:                 ProfileStorage
        private set
    private lateinit var profileListener: (ProfileData?) -> Unit
    lateinit var sharedAccountStorage:    SharedAccountStorage
        private set
    lateinit var shop:                    ShopStorage
        private set
    private lateinit var shopListener:    (ShopData?) -> Unit

    val analytics               = Analytics()

    val ingameSettingsApi    = IngameSettingsApiClient(apiUrls.ingameSettingsApiUrl, currentAccount?.scidToken)
    val socialApi                = SocialApiClient(apiUrls.socialApiUrl, currentAccount, configuration)
    val presenceApi              = PresenceApiClient(apiUrls.presenceApiUrl, currentAccount, configuration)
    val eventApi                 = EventApiClient(apiUrls.eventApiUrl, currentAccount?.scidToken)
    val ingameAccountApi         = IngameAccountApiClient(apiUrls.ingameAccountApiUrl, configuration.gameAccountToken)
    val inventoryApi             = InventoryApiClient(apiUrls.inventoryApiUrl, configuration.gameAccountToken)
    val accountApi               = AccountApiClient(apiUrls.accountApiUrl, currentAccount?.scidToken)
    val localAssets              = LocalAssets(context)
    val temporaryAssetCache      = TemporaryAssetCache(context)
    val assetApi                 = RemoteAssetClient(apiUrls.assetsUrl, configuration.productionScidEnabled)
    /**
     * Empty tokens are passed as null.
     */
    val webSocket                = WebSocketClient(apiUrls.webSocketUrl, configuration.gameAccountToken.takeIf { it.isNotEmpty() }, currentAccount?.scidToken?.takeIf { it.isNotEmpty() })
    val audioPlayer             = AudioPlayer()
    val notificationQueue       = NotificationQueue(context)

    /**
     * At construction `update` sees the same account it already holds, so it does not rebuild the
     * storages; that is why `createStateStorages` is called first. `loadSharedAccounts` must
     * follow `update`, which assigns `sharedAccountStorage`.
     */
    init {
        createStateStorages(config, currentAccount)
        update(config, currentAccount)
        loadSharedAccounts()

        analytics.setDimension(2, SupercellId.versionString)

        assetApi.updateRemoteConfigurationIfNeeded(SupercellId.remoteConfiguration?.state?.version)
        // Each remote-configuration emission reapplies the cache lifetimes to whichever shop and
        // friends storages are current at that moment.
        SupercellId.remoteConfiguration?.onNext {
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_CACHE_LIFETIME)?.let {
                shop.localCacheLifetimeInMillis = it
            }
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_CACHE_LIFETIME)?.let {
                friends.localCacheLifetimeInMillis = it
            }
        }
    }

    /**
     * Drops all cached in-memory state by building fresh storages for the same configuration and
     * account, with listeners registered again.
     */
    fun clearMemoryCaches() = createStateStorages(configuration, currentAccount)

    /**
     * Storages are keyed by the account's `supercellId`, which is null when no account is given.
     * The notification queue is reset and attached to the new friends and shop storages so it
     * never listens to discarded ones.
     */
    private fun createStateStorages(configuration: IdConfiguration, account: IdAccount?) {
        val supercellId = account?.supercellId
        Log.d("IdServices", "create memory caches $supercellId")

        profile = ProfileStorage(context, supercellId)
        shop    = ShopStorage()
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_CACHE_LIFETIME)?.let {
            shop.localCacheLifetimeInMillis = it
        }

        friends = FriendsStorage()
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.FRIENDS_CACHE_LIFETIME)?.let {
            friends.localCacheLifetimeInMillis = it
        }

        presences = PresenceStorage()

        clientState            = ClientStateStorage(context, supercellId)
        itemStorage            = PersistentItemStorage(context, configuration.app, supercellId)
        globalState            = GlobalStateStorage(context)
        notificationBadge      = NotificationBadgeStorage()
        notificationBadgeListener = NotificationBadgeListener
        notificationBadge.onNextUi(notificationBadgeListener)
        notificationQueue.reset()

        friends.addPublicProfileChangedListener(notificationQueue)
        shop.addShopItemChangedListener(notificationQueue)

        profileListener = ProfileListener
        profile.onNextUi(profileListener)

        shopListener = ShopListener(configuration, notificationBadge)
        shop.onNextUi(shopListener)

        // Presence changes are forwarded only when web-socket presence is enabled; otherwise
        // nothing subscribes and a no-op listener is stored.
        if (configuration.webSocketPresenceEnable) {
            // Captured by the listener closure and kept between emissions. While it is null, the
            // next emission is sent as a full reset, and a null emission sets it back to null.
            var oldValue: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? = null
            // Keeps Supercell ID accounts and this game's accounts that have at least one presence
            val newValueFilter: ((Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) = {
                it?.filter {
                    val account = it.key
                    (account.scid != null) || (account.appAccount?.app == configuration.app)
                }?.filter { it.value.isNotEmpty() }
            }

            // A removed account is reported as offline, with no game, text or custom data.
            fun IdSocialAccount.toRemovedIdPresence()  = IdPresence(this, null, null, false, null, null, null)

            presencesListener = { newValue ->
                fun Map.Entry<IdSocialAccount, Map<IdApp, IdPresenceStatus>>.toIdPresence(): IdPresence {
                    // The account's status in the configured app, if it has one.
                    val status = value[this@IdServices.configuration.app]
                    // Falls back to the most recently active game the account is online in
                    val game = when {
                        // When the account is online in this app, the game is this app's own game.
                        // Otherwise it is the online app with the latest timestamp: online in A at
                        // 10 and in B at 20 gives B's game. No online app gives a null game and no
                        // status text.
                        status?.online == true -> this@IdServices.configuration.game
                        else -> value.filterValues { it.online }.entries.maxByOrNull { it.value._status!!.timestamp }?.key?.game
                    }
                    // Fills the "playing" template by replacing its `game` expression with the
                    // localized game name.
                    val statusText = game?.let { localAssets.instantString("account_friend_status_playing")?.replaceExpressions(GameNameExpressionReplacer(it, this@IdServices)) }
                    return IdPresence(
                        key,
                        game,
                        statusText?.toString(),
                        status?.online ?: false,
                        status?.username,
                        status?.score,
                        status?.data?.map { IdPresence.CustomDataEntry(it.key, it.value) }?.toTypedArray()
                    )
                }

                val filteredNewValue = newValueFilter(newValue)
                val previousValue = oldValue
                oldValue = filteredNewValue

                // Changed presences followed by presences of accounts that are gone
                fun calculatePresences(previousValue: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) =
                    (filteredNewValue?.filter { previousValue[it.key] != it.value } ?: emptyMap()).map { it.toIdPresence() } +
                        previousValue.filter { filteredNewValue?.get(it.key) == null }.keys.map { it.toRemovedIdPresence() }

                when (previousValue) {
                    // First emission: every filtered presence is sent as a reset, or an empty list
                    // if filtered to null. Later: previous {A, B} and new {A changed, C} sends A
                    // and C as updates and B as removed. Nothing is sent when the diff is empty.
                    null -> SupercellId.resetPresences((filteredNewValue ?: emptyMap()).map { it.toIdPresence() })
                    else -> calculatePresences(previousValue).takeIf { it.isNotEmpty() }?.let { SupercellId.updatePresences(it) }
                }
            }
            // The listener is registered only on this storage instance; a recreated storage gets a
            // new listener with a fresh `oldValue`.
            presences.onNextUi(presencesListener)
        } else {
            presencesListener = EmptyPresencesListener
        }
    }

    private object EmptyPresencesListener : (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit {
        override fun invoke(it: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) = Unit
    }

    /**
     * Only the `game` key is handled; it appends the string `game_name_<game>`. Other keys, or a
     * missing string, append nothing.
     */
    private class GameNameExpressionReplacer(private val game: String, private val idServices: IdServices) : (String, SpannableStringBuilder) -> Unit {
        override fun invoke(key: String, builder: SpannableStringBuilder) {
            if (key == "game") {
                idServices.localAssets.instantString("game_name_$game")?.let { builder.append(it) }
            }
        }
    }

    /**
     * Null data, or data without a profile, reports a null name and image and support tier 0.
     * `imageURL` takes priority over `avatarImage`.
     */
    private object ProfileListener : (ProfileData?) -> Unit {
        override fun invoke(it: ProfileData?) = Unit.apply {
            it?.profile.let {
                SupercellId.setProfile(it?.name, it?.imageURL ?: it?.avatarImage, it?.supportTier ?: 0)
            }
        }
    }

    /**
     * Missing badge data is reported as not important with a count of 0.
     */
    private object NotificationBadgeListener : (NotificationBadgeData?) -> Unit {
        override fun invoke(it: NotificationBadgeData?) = Unit.apply {
            SupercellId.setNotificationBadge(it?.important ?: false, it?.count ?: 0)
        }
    }

    /**
     * Only the `left` value of `shopItems` is read; a missing value yields three empty lists.
     * Items are kept only when their applications include the configured game. Inventory is
     * grouped by product: three items of p1 and one of p2 give (p1, 3) and (p2, 1).
     */
    private class ShopListener(private val configuration: IdConfiguration, private val notificationBadge: NotificationBadgeStorage) : (ShopData?) -> Unit {
        override fun invoke(it: ShopData?) = Unit.apply {
            SupercellId.setShopItems(
                it?.shopItems?.left?.inventory?.filter { it.applications.contains(configuration.game) }?.groupBy { it.productId }?.map {
                    IdShopProduct(it.key, it.value.count())
                } ?: emptyList(),
                it?.shopItems?.left?.donationsReceived?.filter { it.applications.contains(configuration.game) }?.mapNotNull { item ->
                    item.status.let {
                        // Donations whose status is not `DonationReceived` are dropped.
                        when (it) {
                            is IdShopItemStatus.DonationReceived -> IdShopDonation(item.id, item.productId, it.fromScid, it.name, it.image)
                            else                                 -> null
                        }
                    }
                } ?: emptyList(),
                it?.shopItems?.left?.claimsInProgress?.filter { it.applications.contains(configuration.game) }?.mapNotNull { item ->
                    item.status.let {
                        // Claims whose status is not `ClaimInProgress` are dropped.
                        when (it) {
                            is IdShopItemStatus.ClaimInProgress -> IdShopClaimInProgress(item.id, item.productId, it.claimToken)
                            else                                 -> null
                        }
                    }
                } ?: emptyList()
            )

            // The badge count uses the whole received-donations list, before the per-game filter
            // applied above.
            notificationBadge.setReceivedDonationsTo(it?.shopItems?.left?.donationsReceived?.size ?: 0)
        }
    }

    /**
     * The nickname is trimmed before comparing it with the cache. A name that fails local
     * validation yields an already-failed deferred; otherwise the shared services' social API
     * validates it. Failures are cached too, so the same name is not checked again until it
     * changes.
     */
    val validatedGameAccountNickname: Deferred<String> get() {
        val trimmedName = configuration.gameAccountNickname.trim()
        val cached = validatedNickname
        return if (cached != null && cached.first == trimmedName) {
            cached.second
        } else {
            ProfileUtil.validationErrorForProfileName(trimmedName)?.let {
                CompletableDeferred<String>().apply { completeExceptionally(it) }
            } ?: SupercellId.sharedServices.socialApi.validateProfile(trimmedName)
        }.also {
            validatedNickname = trimmedName to it
        }
    }

    /**
     * Null until a profile with an email has been loaded.
     */
    val email get() = profile.state?.profile?.email

    /**
     * Counts in-game friends whose app account is not marked seen and whose account is neither a
     * friend nor has a sent invite. Friends {X}, invites {Y} and unseen in-game {X, Z} give 1. It
     * is 0 when the friends or client state is missing.
     */
    val unseenInGameFriendsCount get()
        = SupercellId.sharedServices.friends.state?.left?.let { left ->
            SupercellId.sharedServices.clientState.state?.seenInGameFriends?.let { seen ->
                SupercellId.ingameFriends.count {
                    !seen.contains(it.appAccount) && !(left.friends + left.sentInvites).map { it.account }.toSet().contains(it.account)
                }
            }
        } ?: 0

    /**
     * `?:` binds tighter than `&&`, so this needs a game account token and a non-null account that
     * can show its profile.
     */
    @get:JvmName("getIsLoggedIn")
    val isLoggedIn get() = configuration.hasGameAccountToken && currentAccount?.canShowProfile ?: false

    /**
     * Empty when the SSO remote flag is off or no accounts are loaded; accounts listed in
     * `hiddenSharedAccounts` are left out.
     */
    val sharedAccounts get() = sharedAccountStorage.sharedAccounts?.takeIf { SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.REMOTE_CONF_KEY_SSO_ENABLED) }?.filter {
        !(globalState.state?.hiddenSharedAccounts?.contains(it.supercellId) ?: false)
    } ?: emptyList()

    /**
     * Without the SSO flag the storage is never asked to load, and `sharedAccounts` stays empty
     * anyway.
     */
    fun loadSharedAccounts() {
        if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.REMOTE_CONF_KEY_SSO_ENABLED)) {
            sharedAccountStorage.loadSharedAccounts()
        }
    }

    /**
     * Called once from `init` and again whenever the host changes configuration or account. It
     * repoints every client at the new tokens.
     */
    fun update(config: IdConfiguration, currentAccount: IdAccount?) {
        // Compared before the fields are overwritten; a switch between two null accounts counts as
        // unchanged.
        val hasSupercellAccountChanged = this.currentAccount?.supercellId != currentAccount?.supercellId

        this.configuration = config
        this.currentAccount     = currentAccount

        // Storages are recreated when missing or when the environment changes
        if (!::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
            // Created on first use or when the environment differs. With external storage, the
            // accounts marked remember-me are written to it straight away.
            sharedAccountStorage = SharedAccountStorage(context, config.environment)
            if (SupercellId.useInternalAccountStorage)
                Unit
            else {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.asList().filter { it.rememberMe })
                Unit
            }
        }
        // Rebuilt under the same rule; it loads saved accounts only when internal account storage
        // is used.
        if (!::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
            persistentAccountStorage = PersistentAccountStorage(context, config.environment)
            if (SupercellId.useInternalAccountStorage)
                persistentAccountStorage.loadAccounts()
            else
                Unit
        }

        // On an account switch, remember-me accounts are saved again with external storage, and
        // the in-memory storages are rebuilt so no cached data carries over to the new account.
        if (!hasSupercellAccountChanged) Unit else {
            if (SupercellId.useInternalAccountStorage)
                Unit
            else {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.asList().filter { it.rememberMe })
                Unit
            }
            createStateStorages(config, currentAccount)
        }

        analytics.setDimension(1, "true")

        // Clients keep the URLs fixed at construction and receive only the new tokens and
        // configuration.
        ingameSettingsApi.update(apiUrls.ingameSettingsApiUrl, currentAccount?.scidToken)
        eventApi.update(apiUrls.eventApiUrl, currentAccount?.scidToken)

        socialApi.update(apiUrls.socialApiUrl, currentAccount, config)
        presenceApi.update(apiUrls.presenceApiUrl, currentAccount, config)

        inventoryApi.update(apiUrls.inventoryApiUrl, currentAccount?.scidToken)
        ingameAccountApi.update(apiUrls.ingameAccountApiUrl, config.gameAccountToken)
        accountApi.update(apiUrls.accountApiUrl, currentAccount?.scidToken)

        assetApi.update(apiUrls.assetsUrl, config.productionScidEnabled)

        // Empty tokens become null, matching the constructor.
        webSocket.update(apiUrls.webSocketUrl, config.gameAccountToken.takeIf { it.isNotEmpty() }, currentAccount?.scidToken?.takeIf { it.isNotEmpty() })
        // Lowercasing with `Locale.ENGLISH` keeps the language code independent of the device
        // locale, such as the Turkish dotless i.
        localAssets.languageUpdated(config.language.lowercase(Locale.ENGLISH))
    }

}
