/*
 * Acts as one global entry point that a host game calls and that reports back through a delegate.
 * setupWithDelegate must run first: it stores a weak application context, the delegate and
 * optional external account storage, and most public calls return early until that context exists.
 * Before using the lazily built services, most calls run updateSharedServices so the services see
 * the delegate's current configuration and account. Account data comes from external storage when
 * one was supplied, otherwise from the services' persistent storage. Configuration lookups check
 * the profile's config first and fall back to the remote configuration.
 */
package com.sellerex.id

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import io.github.inflationx.viewpump.ViewPump

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdAppAccount
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.error.ErrorDialog
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.ingamechat.EmbeddedIngameChatDialog
import com.sellerex.id.ui.remoteassets.RemoteResourcesInterceptor
import com.sellerex.id.util.ArabicTextFixingInterceptor
import com.sellerex.id.util.IdServices
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.OneDp
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.ViewInterceptor
import com.sellerex.id.util.failUi
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.safeLazy
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import com.sellerex.id.util.getBooleanOrNull
import com.sellerex.id.util.getListOfIntegers
import com.sellerex.id.util.getListOfListOfStrings
import com.sellerex.id.util.getListOfStrings
import com.sellerex.id.util.getLongOrNull
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.GlobalStateStorage
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.storage.RemoteConfigurationStorage

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import org.json.JSONException
import org.json.JSONObject

object SupercellId {
	/**
	 * Written only through setRunInBackgroundEnabled, which also cancels any pending background
	 * timeout when the flag turns false.
	 */
	internal var _isRunInBackgroundEnabled = false
	/**
	 * Pending timer from requestBackgroundTimeout, kept so a later request or disabling background
	 * running can cancel it.
	 */
	private var backgroundTimeout: Deferred<*>? = null
	/**
	 * Assigned before the context check in setOnline, so the value is kept even if setup has not
	 * happened yet.
	 */
	internal var m_online = false
	/**
	 * Created on demand by remoteConfigurationPromise while no configuration state exists, so
	 * every caller waiting before the first load shares one promise; updateRemoteConfiguration
	 * completes and clears it.
	 */
	private var m_remoteConfigurationPromise: CompletableDeferred<RemoteConfiguration>? = null
	private val remoteConfigurationLazy = safeLazy(CreateRemoteConfigurationStorage)
	/**
	 * Services are built on first read of sharedServices; profileConf checks isInitialized so that
	 * a config lookup never forces them to be created.
	 */
	private val sharedServicesLazy = lazy(CreateIdServices)

	val versionString = "4884-A"

	/**
	 * onWindowClientStart and onWindowClientStop must be called in matched pairs: assets are
	 * reloaded when the count leaves zero and cleared when it returns to zero.
	 */
	private var runningWindowClients = 0

	/**
	 * External storage, when given at setup, takes precedence for every account read and
	 * pending-login or registration call routed through this property.
	 */
	private val accountStorage: SupercellIdAccountStorage
		get() {
			return externalAccountStorage ?: sharedServices.persistentAccountStorage
		}

	private val profileConf: JSONObject?
		get() {
			return if (sharedServicesLazy.isInitialized()) {
				sharedServices.profile.state?.profile?.conf
			} else {
				null
			}
		}

	/**
	 * remoteConfiguration comes from safeLazy and can be null, in which case this is null too.
	 */
	private val remoteConf: JSONObject?
		get() {
			return remoteConfiguration?.state?.values
		}

	internal var delegate: SupercellIdDelegate? = null

	internal var weakContext: WeakReference<Context>? = null

	internal var externalAccountStorage: SupercellIdAccountStorage? = null

	/**
	 * Parses the deeplink as a query string, keeping unregistered parameters. If a "p" parameter
	 * is present, its value and the whole link go into a public-profile presentation; for example
	 * "p=abc" presents PublicProfile("abc", …). Otherwise the default view opens.
	 */
	private fun handleDeeplink(activity: Activity, deeplink: String) {
		val sanitizer = UrlQuerySanitizer()
		sanitizer.allowUnregisteredParamaters = true
		sanitizer.parseQuery(deeplink)
		val type = sanitizer.getValue("p")
		if (type != null) {
			present(activity, PresentationInfo.PublicProfile(type, null, null, ProfileImage.Empty, deeplink))
		} else {
			present(activity, null)
		}
	}

	/**
	 * Compares the string against each known forced-view key. An unknown key returns null, which
	 * present treats as the default view.
	 */
	private fun parseForcedView(forcedView: String): PresentationInfo? {
		if (forcedView == PresentationInfo.Login.forcedView) {
			return PresentationInfo.Login
		} else if (forcedView == PresentationInfo.AddFriends.forcedView) {
			return PresentationInfo.AddFriends
		} else if (forcedView == PresentationInfo.FriendRequests.forcedView) {
			return PresentationInfo.FriendRequests
		} else if (forcedView == PresentationInfo.ProfileSelector.forcedView) {
			return PresentationInfo.ProfileSelector
		}
		return null
	}

	/**
	 * Fails the promise from bindAccount with an ApiError and drops it; when no bind is pending,
	 * nothing happens.
	 */
	fun accountAlreadyBound() {
		deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountAlreadyBound"))
		deferredBindAccount = null
	}

	/**
	 * Same as accountAlreadyBound, but with the binding-failed error key.
	 */
	fun accountBindingFailed() {
		deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountBindingFailed"))
		deferredBindAccount = null
	}

	/**
	 * Records the binding only when no external storage was supplied, then completes the pending
	 * bind promise with the game token.
	 */
	fun accountBound(token: String, scidToken: String, email: String?, rememberMe: Boolean) {
		if (useInternalAccountStorage) {
			sharedServices.persistentAccountStorage.accountBound(scidToken, email, rememberMe)
		}
		accountBound(token)
	}

	/**
	 * Does nothing before setup. Without a stored scid token, the delegate gets "not_logged_in" at
	 * once. Otherwise the claim's outcome goes to the successUi and failUi handlers, which are
	 * built with the token read here and the product id.
	 */
	fun claimShopItem(productId: String) {
		if (weakContext?.get() == null) {
			return
		}
		updateSharedServices()
		val token = sharedServices.currentAccount?.scidToken
		if (token.isNullOrEmpty()) {
			delegate?.claimShopItemResult(productId, null, "not_logged_in")
			return
		}
		val promise = sharedServices.shop.claim(productId)
		promise.successUi(ClaimShopItemSuccess(token, productId)).failUi(ClaimShopItemFailure(token, productId))
	}

	fun clearAssetsFromDisk() {
		task(ClearAssetCachesFromDisk)
	}

	fun clearAssetsFromMemoryCache() {
		task(ClearAllCaches)
	}

	/**
	 * Reading sharedServices here creates the services if needed. Memory caches are cleared first,
	 * then each persistent store.
	 */
	fun clearCaches() {
		val context = weakContext?.get() ?: return
		sharedServices.clearMemoryCaches()
		ClientStateStorage.clearPersistentStorage(context)
		ProfileStorage.clearPersistentStorage(context)
		SharedDataWhitelist.clearPersistentStorage(context)
		GlobalStateStorage.clearPersistentStorage(context)
	}

	fun clearImageAssetsFromMemoryCache() {
		task(ClearLocalCaches)
	}

	internal fun clearPendingAccountProtectionDeactivate() {
		sharedServices.itemStorage.clearPendingAccountProtectionDeactivate()
	}

	internal fun clearPendingAccountProtectionModification() {
		sharedServices.itemStorage.clearPendingAccountProtectionModification()
	}

	internal fun clearPendingEmailChange() {
		sharedServices.itemStorage.clearPendingEmailChange()
	}

	internal fun clearPendingLogin() {
		accountStorage.clearPendingLogin()
	}

	internal fun clearPendingRegistration() {
		accountStorage.clearPendingRegistration()
	}

	fun clearRemoteConfiguration() {
		remoteConfiguration?.clear()
	}

	fun clearTemporaryAssetsFromDisk() {
		task(ClearTemporaryAssetCache)
	}

	/**
	 * Always clears internal persistent storage, even with external storage configured, unlike
	 * setTutorialComplete, which goes through accountStorage.
	 */
	fun clearTutorialComplete() {
		sharedServices.persistentAccountStorage.clearTutorialComplete()
	}

	/**
	 * Dismisses any open error dialog, empties the notification queue, then finishes the main
	 * activity if one is showing.
	 */
	fun closeAllWindows() {
		ErrorDialog.currentInstance?.dismiss()
		closeNotifications()
		dismiss()
	}

	fun closeNotifications() {
		sharedServices.notificationQueue.clear()
	}

	/**
	 * Follows the same pattern as claimShopItem: no-op before setup, "not_logged_in" without a
	 * token, otherwise UI-thread handlers built with the token and claim token.
	 */
	fun completeClaimShopItem(claimToken: String) {
		if (weakContext?.get() == null) {
			return
		}
		updateSharedServices()
		val token = sharedServices.currentAccount?.scidToken
		if (token.isNullOrEmpty()) {
			delegate?.completeClaimShopItemResult(claimToken, "not_logged_in")
			return
		}
		val promise = sharedServices.shop.completeClaim(claimToken)
		promise.successUi(CompleteClaimSuccess(token, claimToken)).failUi(CompleteClaimFailure(token, claimToken))
	}

	internal fun consumeLink(url: String): Boolean {
		return delegate?.consumeLink(url) ?: false
	}

	/**
	 * A non-empty scid wins over the app account. The app account is paired with the configured
	 * app id. If both are empty, no request is sent.
	 */
	fun createFriendRequest(supercellId: String?, appAccount: String?) {
		weakContext?.get() ?: return
		val account = if (!supercellId.isNullOrEmpty()) {
			IdSocialAccount.Scid(supercellId)
		} else if (!appAccount.isNullOrEmpty()) {
			IdSocialAccount.AppAccount(IdAppAccount(appAccount, sharedServices.configuration.app))
		} else {
			return
		}
		sharedServices.friends.createRequest(account)
	}

	/**
	 * Runs only when a main activity exists; the delegate hears about the dismissal before the
	 * animated finish starts.
	 */
	fun dismiss() {
		val mainActivity = MainActivity.currentInstance
		if (mainActivity != null) {
			prepareForDismiss()
			mainActivity.finishWithAnimation()
		}
	}

	internal fun dismissWithoutAnimation(activity: Activity) {
		prepareForDismiss()
		activity.finish()
	}

	/**
	 * Calls preload first so the asset check is already started before the dialog shows. The
	 * dialog constructor takes the margins before width and height, unlike this method's parameter
	 * order.
	 */
	fun embedChat(activity: Activity, feedId: String, width: Int, height: Int, leftMargin: Int, bottomMargin: Int) {
		preload()
		val dialog = EmbeddedIngameChatDialog(activity, feedId, leftMargin, bottomMargin, width, height)
		dialog.setCancelable(true)
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
	}

	/**
	 * Refreshes the services with the current config and account before the activity resets, so
	 * the reset sees the latest state.
	 */
	internal fun enterProfileState(mainActivity: MainActivity) {
		updateSharedServices()
		mainActivity.reset(true)
	}

	/**
	 * Rewrites the shared list, keeping only remembered accounts whose scid differs and whose
	 * email is null or differs from the given email, then forgets the account in the active
	 * storage. With email null, only the scid filter applies; accounts with rememberMe false are
	 * always dropped.
	 */
	internal fun forgetAccount(supercellId: String, email: String? = null) {
		val storage = sharedServices.sharedAccountStorage
		val savedAccounts = accounts
		val trueSavedAccounts = ArrayList<IdAccount>()
		for (account in savedAccounts) {
			if (account.rememberMe && account.supercellId != supercellId && (account.email == null || account.email != email)) {
				trueSavedAccounts.add(account)
			}
		}
		storage.saveAccounts(trueSavedAccounts)
		accountStorage.forgetAccount(supercellId, email)
	}

	/**
	 * Finds the saved account whose token matches; an unknown token is ignored.
	 */
	internal fun forgetAccountWithScidToken(scidToken: String) {
		val account = accounts.find { it.scidToken == scidToken }
		if (account != null) {
			forgetAccount(account.supercellId, account.email)
		}
	}

	/**
	 * Built fresh on each read, as copies with empty strings turned into nulls.
	 */
	val accounts: Array<IdAccount>
		get() {
			val arr = accountStorage.accounts
			val list = ArrayList<IdAccount>(arr.size)
			arr.forEach { list.add(it.copyWithEmptyStringsAsNulls()) }
			return list.toTypedArray()
		}

	/**
	 * Always null when external storage is in use, even if that storage holds an account.
	 */
	val currentAccount: IdAccount?
		get() {
			if (useInternalAccountStorage) {
				return sharedServices.persistentAccountStorage.currentAccount
			}
			return null
		}

	/**
	 * Starts from the locale's country. That is replaced by the SIM country when phone-state
	 * permission is granted and the device has telephony. A non-empty configured player region
	 * overrides both. The result is uppercased, with "DEFAULT" when everything was null; for
	 * example, SIM "at" with no configured region gives "AT".
	 */
	internal val currentRegion: String
		get() {
			var region: String? = Locale.getDefault().country
			val context = weakContext?.get()
			val packageManager = context?.packageManager
			if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					weakContext?.get() != null && packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
				telephonyManager.simCountryIso?.let { region = it }
			}
			val configRegion = sharedServices.configuration.playerRegion
			if (!configRegion.isNullOrEmpty()) {
				region = configRegion
			}
			return (region ?: "DEFAULT").uppercase(Locale.getDefault())
		}

	/**
	 * Empty when the delegate disables in-game friends or returns null. Otherwise returns
	 * normalized copies, dropping friends without a scid unless the config flag allows
	 * not-connected friends.
	 */
	val ingameFriends: Array<IdIngameFriend>
		get() {
			if (!isIngameFriendsEnabled) {
				return arrayOf()
			}
			val showNotConnectedIngameFriends = getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOT_CONNECTED_INGAME_FRIENDS)
			val ingameFriends = delegate?.getIngameFriends()
			ingameFriends?.let {
				val list = ArrayList<IdIngameFriend>()
				ingameFriends.forEach {
					val friend = it.copyWithEmptyStringsAsNulls()
					val notConnectedAllowed = showNotConnectedIngameFriends || friend.supercellId != null
					if (notConnectedAllowed) {
						list.add(friend)
					}
				}
				return list.toTypedArray()
			}
			return arrayOf()
		}

	/**
	 * False before setup, without touching the notification queue.
	 */
	val notificationsAllowed: Boolean
		get() {
			weakContext?.get() ?: return false
			return sharedServices.notificationQueue.notificationsAllowed
		}

	internal val pendingAccountProtectionDeactivate: IdDeactivateAccountProtectionDetails?
		get() {
			return sharedServices.itemStorage.getPendingAccountProtectionDeactivate()
		}

	internal val pendingAccountProtectionModification: IdEnableAccountProtectionDetails?
		get() {
			return sharedServices.itemStorage.getPendingAccountProtectionModification()
		}

	internal val pendingEmailChange: IdChangeEmailDetails?
		get() {
			return sharedServices.itemStorage.getPendingEmailChange()
		}

	/**
	 * An empty email from storage is exposed as null; the same applies to pendingRegistration
	 * below.
	 */
	internal val pendingLogin: IdLoginDetails?
		get() = accountStorage.getPendingLogin()?.let { it.copy(email = it.email.nullIfEmpty()) }

	internal val pendingRegistration: IdPendingRegistration?
		get() = accountStorage.getPendingRegistration()?.let { it.copy(email = it.email.nullIfEmpty()) }

	val presentingActivity: Activity?
		get() {
			return delegate?.presentingActivity()
		}

	internal val remoteConfiguration: RemoteConfigurationStorage?
		get() = remoteConfigurationLazy.value

	/**
	 * A profile value wins even when it is false. The result is false only when the key is absent
	 * from both configs.
	 */
	internal fun getRemoteConfigurationBoolean(key: RemoteConfigurationKey): Boolean {
			val profileConf = profileConf
			val conf = profileConf?.getBooleanOrNull(key)
			if (conf != null) {
				return conf
			}
			val remoteConf = remoteConf
			return remoteConf?.getBooleanOrNull(key) ?: false
	}

	/**
	 * Uses the same profile-then-remote fallback, returning null when neither config has the key;
	 * the other list and long getters below follow the same shape.
	 */
	internal fun getRemoteConfigurationListOfIntegers(key: RemoteConfigurationKey): List<Int>? {
		var profile = profileConf
		val profileList = profile?.getListOfIntegers(key)
		if (profileList != null) {
			return profileList
		}
		profile = remoteConf
		return profile?.getListOfIntegers(key)
	}

	internal fun getRemoteConfigurationListOfListOfStrings(key: RemoteConfigurationKey): List<List<String>>? {
		var profile = profileConf
		val profileList = profile?.getListOfListOfStrings(key)
		if (profileList != null) {
			return profileList
		}
		profile = remoteConf
		return profile?.getListOfListOfStrings(key)
	}

	internal fun getRemoteConfigurationListOfStrings(key: RemoteConfigurationKey): List<String>? {
		var profile = profileConf
		val profileList = profile?.getListOfStrings(key)
		if (profileList != null) {
			return profileList
		}
		profile = remoteConf
		return profile?.getListOfStrings(key)
	}

	internal fun getRemoteConfigurationLongOrNull(key: RemoteConfigurationKey, vararg params: String): Long? {
		var profile = profileConf
		val profileLong = profile?.getLongOrNull(key)
		if (profileLong != null) {
			return profileLong
		}
		profile = remoteConf
		return profile?.getLongOrNull(key)
	}

	/**
	 * Returns an already-completed deferred when state is loaded. Otherwise returns the shared
	 * pending promise, creating it on first use.
	 */
	internal val remoteConfigurationPromise: Deferred<RemoteConfiguration>
		get() {
			val remoteConf = remoteConfiguration
			val conf = remoteConf?.state
			if (conf != null) {
				return CompletableDeferred(conf)
			} else {
				val promise = m_remoteConfigurationPromise ?: CompletableDeferred()
				m_remoteConfigurationPromise = promise
				return promise
			}
		}

	internal val useInternalAccountStorage: Boolean
		get() = externalAccountStorage == null

	internal val sharedServices: IdServices
		get() = sharedServicesLazy.value

	/**
	 * Returns early before setup. It also returns early when websocket notifications are enabled,
	 * so the token is not queued.
	 */
	@Throws(JSONException::class)
	fun handleNotification(activity: Activity, notificationToken: String) {
		weakContext?.get() ?: return
		updateSharedServices()
		if (sharedServices.configuration.webSocketNotificationsEnabled) {
			return
		}
		sharedServices.notificationQueue.handleNotification(activity, notificationToken)
	}

	/**
	 * Keeps every scid but only app accounts of the configured app. Accounts with neither are
	 * dropped before the delegate sees the lists.
	 */
	internal fun inviteToPlayFailed(accounts: Collection<IdSocialAccount>) {
		val trueScids = accounts.mapNotNull { it.scid }
		val trueAppAccounts = accounts.mapNotNull { it.appAccount }
				.filter { it.app == sharedServices.configuration.app }
				.map { it.account }
		delegate?.inviteToPlayFailed(trueScids.toTypedArray(), trueAppAccounts.toTypedArray())
	}

	/**
	 * The delegate is called only when the account has a scid or an app account of the configured
	 * app.
	 */
	internal fun inviteToPlayRejected(account: IdSocialAccount) {
		val trueScid = account.scid
		val trueAppAccount = account.appAccount?.takeIf { it.app == sharedServices.configuration.app }
		if (trueScid != null || trueAppAccount != null) {
			delegate?.inviteToPlayRejected(account.scid, account.appAccount?.account)
		}
	}

	/**
	 * Applies the same filtering as inviteToPlayFailed before telling the delegate.
	 */
	internal fun invitedToPlay(accounts: Collection<IdSocialAccount>) {
		val trueScids = accounts.mapNotNull { it.scid }
		val trueAppAccounts = accounts.mapNotNull { it.appAccount }
				.filter { it.app == sharedServices.configuration.app }
				.map { it.account }
		delegate?.invitedToPlay(trueScids.toTypedArray(), trueAppAccounts.toTypedArray())
	}

	val isIngameFriendsEnabled: Boolean
		get() {
			return delegate?.isIngameFriendsEnabled() ?: false
		}

	internal val isInitialized: Boolean
		get() {
			return weakContext != null && delegate != null
		}

	internal val isPersonalisedOffersEnabled: Boolean
		get() = delegate?.isPersonalisedOffersEnabled() ?: false

	internal val isRunInBackgroundEnabled: Boolean
		get() = _isRunInBackgroundEnabled

	internal val isSelfHelpPortalAvailable: Boolean
		get() = delegate?.isSelfHelpPortalAvailable() ?: false

	internal fun isTutorialComplete(): Boolean {
		return accountStorage.isTutorialComplete
	}

	/**
	 * With internal storage, the account is saved, the delegate is told and all windows are
	 * closed. With external storage, only the delegate is told.
	 */
	internal fun loadAccount(email: String?, scidToken: String, rememberMe: Boolean) {
		if (useInternalAccountStorage) {
			sharedServices.persistentAccountStorage.loadAccount(email, scidToken, rememberMe)
			delegate?.loadAccount(email, scidToken, rememberMe)
			closeAllWindows()
		} else {
			delegate?.loadAccount(email, scidToken, rememberMe)
		}
	}

	fun loginFailed(error: String) {
		if (useInternalAccountStorage) {
			sharedServices.persistentAccountStorage.loginFailed(error)
		}
	}

	/**
	 * The delegate is always told. Internal storage is cleared and windows are closed only when no
	 * external storage was supplied.
	 */
	fun logout() {
		if (useInternalAccountStorage) {
			sharedServices.persistentAccountStorage.logout()
			closeAllWindows()
		}
		delegate?.logOut()
	}

	/**
	 * Only the first active client triggers the audio asset reload.
	 */
	internal fun onWindowClientStart() {
		if (runningWindowClients == 0) {
			reloadAssetsToMemoryCache()
		}
		runningWindowClients++
	}

	/**
	 * When the last client stops, the memory cache and temporary disk assets are cleared.
	 */
	internal fun onWindowClientStop() {
		runningWindowClients--
		if (runningWindowClients == 0) {
			clearAssetsFromMemoryCache()
			clearTemporaryAssetsFromDisk()
		}
	}

	internal fun openSelfHelpPortal() {
		delegate?.openSelfHelpPortal()
	}

	/**
	 * No-op before setup. It refreshes the services, then asks the asset API whether to fetch,
	 * with RemoteAssetCheck handling the answer.
	 */
	fun preload() {
		weakContext?.get() ?: return
		Log.d("SCID", "preload")
		updateSharedServices()
		sharedServices.assetApi.shouldFetchAssets(RemoteAssetCheck)
	}

	/**
	 * The delegate is told only when both the context and the delegate have been set.
	 */
	internal fun prepareForDismiss() {
		if (isInitialized) {
			delegate?.windowDidDismiss()
		}
	}

	/**
	 * A forced view takes priority over a deeplink. An unrecognized forced view still presents,
	 * but with null info.
	 */
	fun present(activity: Activity, forcedView: String?, deeplink: String?) {
		if (!forcedView.isNullOrEmpty()) {
			present(activity, parseForcedView(forcedView))
		} else if (!deeplink.isNullOrEmpty()) {
			handleDeeplink(activity, deeplink)
		} else {
			present(activity, null)
		}
	}

	/**
	 * preload runs before the main activity starts, so the asset check begins first.
	 */
	internal fun present(activity: Activity, presentationInfo: PresentationInfo?) {
		preload()
		activity.startActivity(MainActivity.getIntent(activity, presentationInfo))
	}

	fun presentChat(activity: Activity, feedId: String) {
		present(activity, PresentationInfo.Chat(feedId))
	}

	fun presentInviteToPlay(activity: Activity, type: String, payload: String) {
		present(activity, PresentationInfo.InviteToPlay(type, payload))
	}

	/**
	 * No-op before setup. A scid is preferred over an app account; if both are empty, the profile
	 * opens with a null account.
	 */
	fun presentPublicProfile(activity: Activity, scid: String, appAccount: String) {
		weakContext?.get() ?: return
		val account = when {
			scid.isNotEmpty() -> {
				IdSocialAccount.Scid(scid)
			}
			appAccount.isNotEmpty() -> {
				IdSocialAccount.AppAccount(IdAppAccount(appAccount, sharedServices.configuration.app))
			}
			else -> {
				null
			}
		}
		present(activity, PresentationInfo.PublicProfile(null, account, null, ProfileImage.Empty, null))
	}

	internal fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>) {
		delegate?.purchasesReceivedNotification(shopProducts)
	}

	fun reloadAssetsToMemoryCache() {
		task(PreloadAudioAssets)
	}

	fun reportProfileImage(imageURL: String, scid: String) {
		sharedServices.socialApi.reportImage(scid, imageURL)
	}

	fun reportProfileName(name: String, scid: String) {
		sharedServices.socialApi.reportName(scid, name)
	}

	/**
	 * Presents only when no main activity instance exists, so repeated calls don't open a second
	 * window.
	 */
	fun represent(activity: Activity, forcedView: String?, deeplink: String?) {
		if (MainActivity.currentInstance == null) {
			present(activity, forcedView, deeplink)
		}
	}

	/**
	 * When enabled, any previous timer is cancelled and a new delay starts, taken from the config
	 * key or 300000 when neither config has it; BackgroundTimeout runs on completion. The return
	 * value tells the caller whether a timer was started.
	 */
	fun requestBackgroundTimeout(): Boolean {
		val isRunInBackgroundEnabled = isRunInBackgroundEnabled
		if (isRunInBackgroundEnabled) {
			backgroundTimeout?.cancel()
			backgroundTimeout = ofDelay(getRemoteConfigurationLongOrNull(RemoteConfigurationKey.BACKGROUND_TIMEOUT) ?: 300000L)
					.successUi(BackgroundTimeout)
		}
		return isRunInBackgroundEnabled
	}

	/**
	 * Follows the same pattern as claimShopItem; without a token, the delegate gets
	 * connectedGamesFailed at once.
	 */
	fun requestConnectedGames() {
		weakContext?.get() ?: return
		updateSharedServices()
		val token = sharedServices.currentAccount?.scidToken
		if (token.isNullOrEmpty()) {
			delegate?.connectedGamesFailed()
			return
		}
		val promise = sharedServices.ingameSettingsApi.getInfo()
		promise.successUi(ConnectedSystemsLoaded(token)).failUi(ConnectedGamesFailure(token))
	}

	fun requestImageDataForAvatarString(avatarString: String?) {
		ProfileUtil.avatarByteArray(avatarString, AvatarImageDataHandler(avatarString))
	}

	/**
	 * The token here comes from the social API bearer rather than from the current account.
	 */
	fun requestProfileInfo() {
		weakContext?.get() ?: return
		updateSharedServices()
		val token = sharedServices.socialApi.bearer
		if (token.isNullOrEmpty()) {
			delegate?.profileInfoFailed()
			return
		}
		val promise = sharedServices.friends.getProfileInfo(FriendsLoaded(token))
		promise.successUi(ProfileInfoLoaded(token)).failUi(ProfileInfoFailure(token))
	}

	internal fun resetPresences(presences: List<IdPresence>) {
		delegate?.resetPresences(presences.toTypedArray())
	}

	internal fun setNotificationBadge(forceSet: Boolean, count: Int) {
		delegate?.setNotificationBadge(forceSet, count)
	}

	fun setNotificationsAllowed(activity: Activity, allowed: Boolean) {
		weakContext?.get() ?: return
		sharedServices.notificationQueue.setNotificationsAllowed(activity, allowed)
	}

	/**
	 * Services are refreshed only when going online. In websocket mode, the socket is online only
	 * if both the flag and webSocketEnabled are true. Otherwise RemoteConfigurationLoaded is
	 * attached on each call and runs once a configuration is available.
	 */
	fun setOnline(online: Boolean) {
		m_online = online
		weakContext?.get() ?: return
		if (m_online) {
			updateSharedServices()
		}
		if (sharedServices.configuration.useWebSocket) {
			sharedServices.webSocket.online = m_online && sharedServices.configuration.webSocketEnabled
		} else {
			remoteConfigurationPromise.successUi(RemoteConfigurationLoaded)
		}
	}

	internal fun setPendingAccountProtectionDeactivate(details: IdDeactivateAccountProtectionDetails) {
		sharedServices.itemStorage.setPendingAccountProtectionDeactivate(details)
	}

	internal fun setPendingAccountProtectionModification(details: IdEnableAccountProtectionDetails) {
		sharedServices.itemStorage.setPendingAccountProtectionModification(details)
	}

	internal fun setPendingEmailChange(changeEmailDetails: IdChangeEmailDetails) {
		sharedServices.itemStorage.setPendingEmailChange(changeEmailDetails)
	}

	internal fun setPendingLoginWithEmail(email: String, isEmail: Boolean) {
		accountStorage.setPendingLoginWithEmail(email, isEmail)
	}

	internal fun setPendingRegistrationWithEmail(email: String, isEmail: Boolean) {
		accountStorage.setPendingRegistrationWithEmail(email, isEmail)
	}

	internal fun setProfile(name: String?, avatarString: String?, avatarImageRevision: Int) {
		delegate?.setProfile(name, avatarString, avatarImageRevision)
	}

	/**
	 * Disabling also cancels and drops any pending timeout, so BackgroundTimeout cannot fire
	 * later.
	 */
	internal fun setRunInBackgroundEnabled(runInBackgroundEnabled: Boolean) {
		_isRunInBackgroundEnabled = runInBackgroundEnabled
		if (!_isRunInBackgroundEnabled) {
			backgroundTimeout?.cancel()
			backgroundTimeout = null
		}
	}

	internal fun setShopItems(inventory: List<IdShopProduct>, donations: List<IdShopDonation>, claims: List<IdShopClaimInProgress>) {
		Log.d("SCID", "setShopItems inventory: $inventory, donations: $donations, claims: $claims")
		delegate?.setShopItems(inventory.toTypedArray(), donations.toTypedArray(), claims.toTypedArray())
	}

	internal fun setTutorialComplete() {
		accountStorage.setTutorialComplete()
	}

	/**
	 * Must run before the other entry points, which return early without a context. Only the
	 * application context is kept, and weakly. The ViewPump interceptors are installed in this
	 * order and OneDp is initialized from the same resources.
	 */
	fun setupWithDelegate(context: Context, delegate: SupercellIdDelegate, externalAccountStorage: SupercellIdAccountStorage? = null) {
		Log.d("SCID", "setupWithDelegate $delegate $externalAccountStorage")
		this.weakContext = WeakReference(context.applicationContext)
		this.delegate = delegate
		this.externalAccountStorage = externalAccountStorage
		ViewPump.init(ViewPump.builder().addInterceptor(RemoteResourcesInterceptor()).addInterceptor(ArabicTextFixingInterceptor).addInterceptor(ViewInterceptor()).build())
		OneDp.init(context.applicationContext.resources)
	}

	/**
	 * Maps the in-game error key to a normalized error before building the dialog.
	 */
	fun showErrorPopup(activity: Activity, error: String) {
		preload()
		val normalizedError = NormalizedError.fromIngameKey(error)
		val dialog = ErrorDialog(activity, normalizedError)
		dialog.show()
	}

	fun showMuteInvites(activity: Activity) {
		preload()
		val dialog = MuteInvitesDialog(activity)
		dialog.show()
	}

	internal fun updatePresences(presences: List<IdPresence>) {
		delegate?.updatePresences(presences.toTypedArray())
	}

	/**
	 * Resets the storage first, so later reads of remoteConfigurationPromise find state and return
	 * completed deferreds. It then completes and clears the waiting promise.
	 */
	internal fun updateRemoteConfiguration(value: RemoteConfiguration) {
		val remoteConf = remoteConfiguration
		remoteConf?.reset(value)
		m_remoteConfigurationPromise?.complete(value)
		m_remoteConfigurationPromise = null
	}

	/**
	 * Uses IdConfiguration.NONE when the delegate is missing or returns no config. The account is
	 * normalized so empty strings become nulls.
	 */
	internal fun updateSharedServices() {
		val services = sharedServices
		val conf = delegate?.getConfig() ?: IdConfiguration.NONE
		val account = accountStorage.currentAccount?.copyWithEmptyStringsAsNulls()
		services.update(conf, account)
	}

	/**
	 * Tracks the promise of the most recent bindAccount call; each outcome method completes it and
	 * then clears it.
	 */
	private var deferredBindAccount: CompletableDeferred<String>? = null

	fun accountBound(token: String) {
		deferredBindAccount?.complete(token)
		deferredBindAccount = null
	}

	/**
	 * The promise is registered before the check, so an immediate refusal by canBindAccount fails
	 * it through accountBindingFailed. Otherwise it stays open until accountBound,
	 * accountAlreadyBound or accountBindingFailed is called.
	 */
	internal fun bindAccount(token: String, scidToken: String, email: String?, rememberMe: Boolean): Deferred<String> {
		val promise = CompletableDeferred<String>()
		deferredBindAccount = promise
		if (useInternalAccountStorage && !sharedServices.persistentAccountStorage.canBindAccount(token, scidToken, email)) {
			accountBindingFailed()
		} else {
			delegate?.bindAccount(token, scidToken, email, rememberMe)
		}
		return promise
	}
}
