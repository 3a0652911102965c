/*
 * Takes parsed notifications, drops repeats, applies their data effects to the friends and shop
 * services, and shows visible ones in one reused NotificationDialog. Each notification goes
 * through handleNotification, then filterDuplicates, then handleDataNotification, and then either
 * showNotification or the pendingNotifications queue. showPendingNotifications drains that queue
 * in notBefore order, starting the next show only after the previous one settles. A mute window is
 * kept in unmuteDate and saved to shared preferences. The dedupe sets live until reset(). Shop
 * item and public profile changes are passed on to the open dialog.
 */
package com.sellerex.id.util

import android.app.Activity
import android.content.Context
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ReceivedDonationId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.ShopStorage
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

internal class NotificationQueue(val context: Context) : ShopStorage.ShopItemChangedListener, FriendsStorage.PublicProfileChangedListener {

    companion object {
        const val UNMUTE_DATE_KEY = "unmuteData"
        const val SHARED_PREFERENCES_NAME = "NotificationQueue"
    }

    /**
     * Delay in milliseconds before the auto-claim timer fires. It is read once, on first use, from
     * remote configuration, and defaults to 10000.
     */
    private val autoClaimDelay by lazy {
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.SHOP_ITEMS_AUTO_CLAIM_DELAY) ?: 10000L
    }

    /**
     * Ids recorded by filterDuplicates persist until reset(), so a repeated donation, sender or
     * purchased item is acknowledged as "duplicate" and dropped.
     */
    private val alreadyHandledDonationReceived: MutableSet<ReceivedDonationId> = mutableSetOf()
    private val alreadyHandledFriendRequestsPending: MutableSet<String> = mutableSetOf()
    private val alreadyHandledPurchasesReceived: MutableSet<String> = mutableSetOf()
    private var autoClaimTimer: Timer? = null
    /**
     * The dismiss listener nulls this reference, so the next notification after a dismissal
     * creates a fresh dialog.
     */
    private var dialog: WeakReference<NotificationDialog>? = null
    /**
     * Changed only through setNotificationsAllowed. While it is false, visible notifications wait
     * in pendingNotifications.
     */
    var notificationsAllowed: Boolean = false
        private set
    private var unmuteDate: Date? = null

    internal val pendingNotifications = LinkedList<IdNotification.VisibleNotification>()
    /**
     * Mute is active only while unmuteDate lies in the future, so a past or null date means
     * unmuted without any cleanup.
     */
    private val muteEnabled: Boolean get() = unmuteDate?.after(Date()) == true

    init {
        loadSettings()
    }

    private fun filterDuplicates(notification: IdNotification): IdNotification? {
        return when (notification) {
            is IdNotification.VisibleNotification.DonationReceived -> {
                if (alreadyHandledDonationReceived.contains(notification.shopItem.receivedDonationId)) {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    null
                } else {
                    alreadyHandledDonationReceived.add(notification.shopItem.receivedDonationId)
                    notification
                }
            }

            is IdNotification.VisibleNotification.FriendRequestsPending -> {
                // A pending-requests notification with no senders is dropped and acknowledged like
                // a duplicate.
                val filteredFrom = notification.from.takeUnless {
                    it.isEmpty()
                } ?: run {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    return null
                }

                // The notification survives if at least one sender is new, and then every sender
                // is recorded. For example, with {a} handled, [a, b] passes and the set becomes
                // {a, b}; a later [a, b] is dropped.
                filteredFrom.find {
                    alreadyHandledFriendRequestsPending.contains(it.scid).not()
                } ?: run {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    return null
                }
                alreadyHandledFriendRequestsPending.addAll(filteredFrom.map { it.scid })
                notification
            }

            is IdNotification.VisibleNotification.PurchasesReceived -> {
                // Purchases are filtered per item: with item 1 already seen, items [1, 2] give a
                // copy holding only [2], and [1] alone is dropped.
                val filteredShopItems = notification.shopItems.filterNot {
                    alreadyHandledPurchasesReceived.contains(it.id)
                }

                filteredShopItems.takeIf { it.isNotEmpty() } ?: run {
                    SupercellId.sharedServices.eventApi.setAcknowledged("duplicate", notification.token)
                    return null
                }

                alreadyHandledPurchasesReceived.addAll(filteredShopItems.map { it.id })
                notification.withShopItems(filteredShopItems)
            }

            else -> notification
        }
    }

    private fun handleDataNotification(notification: IdNotification) {
        if (!validateGameAccount(notification)) return
        when (notification) {
            is IdNotification.FriendRequestAccepted -> SupercellId.sharedServices.friends.friendRequestAccepted(notification.friend)
            is IdNotification.FriendRequestRejected -> SupercellId.sharedServices.friends.friendRequestRejected(notification.account)
            is IdNotification.FriendRequestCancelled -> SupercellId.sharedServices.friends.friendRequestCancelled(notification.account)
            is IdNotification.FriendRemoved -> SupercellId.sharedServices.friends.friendRemoved(notification.account)
            is IdNotification.VisibleNotification.FriendRequestCreated -> {
                // Only a request without an acceptResult is recorded as a new incoming request.
                if (notification.acceptResult == null) {
                    SupercellId.sharedServices.friends.friendRequestCreated(notification.account, notification.name, notification.image)
                }
            }

            is IdNotification.DonationAccepted -> SupercellId.sharedServices.shop.donationAccepted(notification.id)
            is IdNotification.DonationRejected -> SupercellId.sharedServices.shop.donationRejected(notification.id)
            is IdNotification.VisibleNotification.DonationReceived -> SupercellId.sharedServices.shop.donationReceived(notification.shopItem)
            is IdNotification.VisibleNotification.PurchasesReceived -> {
                // All items are passed to the shop. Only when the notification has no product are
                // they also reported to the game, limited to items whose applications include the
                // configured game.
                val shopItems = SupercellId.sharedServices.shop.run {
                    purchasesReceived(notification.shopItems)
                    notification.shopItems.takeIf { notification.product == null }
                }?.filter {
                    SupercellId.sharedServices.configuration.game in it.applications
                }?.takeIf { it.isNotEmpty() }

                // Items are counted per productId, so productIds [x, x, y] become (x, 2) and (y,
                // 1). The acknowledgement is sent only when something is reported.
                shopItems?.groupBy { it.productId }?.map {
                    IdShopProduct(it.key, it.value.size)
                }?.toTypedArray()?.let {
                    SupercellId.purchasesReceivedNotification(it)
                    SupercellId.sharedServices.eventApi.setAcknowledged("show-ingame", notification.token)
                }
            }

            is IdNotification.InviteToPlayRejected -> SupercellId.inviteToPlayRejected(notification.inviteeAccount)
            is IdNotification.Ping -> SupercellId.sharedServices.eventApi.setAcknowledged("pong", notification.token)
            else -> Unit
        }
    }

    private fun loadSettings() {
        // A stored date already in the past becomes null, and setUnmuteDate saves the result back
        // over the stored value.
        getDate(context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE), UNMUTE_DATE_KEY)?.takeIf { it.after(Date()) }.let { date ->
            setUnmuteDate(date)
        }
    }

    private fun saveSettings() {
        task {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().apply {
                // Only an unmute date still in the future is stored; anything else is written as
                // null.
                putDate(this, UNMUTE_DATE_KEY, unmuteDate?.takeIf { it.after(Date()) })
                apply()
            }
        }
    }

    private fun setUnmuteDate(unmuteDate: Date?) {
        this.unmuteDate = unmuteDate
        saveSettings()
    }

    private fun showNotification(activity: Activity, notification: IdNotification.VisibleNotification): Deferred<Unit> {
        // The delayed chain holds the activity only weakly; if it has been collected by the time
        // assets load, nothing is shown.
        val activityReference = WeakReference(activity)

        if (!validateGameAccount(notification)) return CompletableDeferred(Unit)

        // Waits until notBefore: a notification due 3000 ms from now gets ofDelay(3000), and one
        // already due proceeds at once.
        val diff = notification.notBefore.time - Date().time
        val delay = if (diff > 0) {
            ofDelay(diff)
        } else CompletableDeferred(Unit)

        return delay.thenAsyncUi {
            // Shared services are refreshed before validation because the account or settings may
            // have changed during the delay.
            SupercellId.updateSharedServices()
            validateNotification(notification)
        }.thenUi {
            if (it) {
                // Callers check for this error type in failUi to keep the notification queued
                // instead of discarding it.
                if (notificationsAllowed.not()) throw NotificationsNoMoreAllowedError()
                loadAssets(notification).successUi {
                    it?.let { n ->
                        activityReference.get()?.let {
                            SupercellId.updateSharedServices()
                            // The account is checked again after asset loading completes, just
                            // before the dialog is touched.
                            if (!validateGameAccount(n)) return@successUi
                            // An open dialog is reused and gets the new notification; otherwise a
                            // new one is created, remembered and shown first.
                            val dialog = dialog?.get() ?: NotificationDialog(it).let {
                                dialog = WeakReference(it)
                                it.setOnDismissListener {
                                    dialog = null
                                }
                                it.show()
                                it
                            }
                            dialog.showNotification(n)
                        }
                    }
                }
            }
        }
    }

    internal fun showPendingNotifications(activity: Activity) {
        if (pendingNotifications.size > 1) {
            pendingNotifications.sortBy { notification ->
                notification.notBefore
            }
        }

        val first = pendingNotifications.peek()
        if (first != null && notificationsAllowed) {
            // The head is removed only after its show settles, and the recursion stops when the
            // queue is empty or notifications are disallowed.
            showNotification(activity, first).successUi {
                pendingNotifications.remove(first)
                showPendingNotifications(activity)
            }.failUi {
                // A notification refused because showing became disallowed stays at the head for a
                // later drain; any other failure discards it.
                if (it !is NotificationsNoMoreAllowedError) {
                    pendingNotifications.remove(first)
                }
                showPendingNotifications(activity)
            }
        }
    }

    private fun validateGameAccount(notification: IdNotification): Boolean {
        // A null pid or pt accepts any account; a non-null one must equal the configured value.
        return (notification.pid == null || notification.pid == SupercellId.sharedServices.configuration.gameAccountPid) &&
                (notification.pt == null || notification.pt == SupercellId.sharedServices.configuration.gameAccountPt)
    }

    private fun validateNotification(notification: IdNotification.VisibleNotification): Deferred<Boolean> {
        if (!validateGameAccount(notification)) return CompletableDeferred(false)

        // Each check below rejects the notification, and some also acknowledge it to the event API
        // with a reason string.
        if (notification.expiration.before(Date())) return CompletableDeferred(false)
        if (notification.muteable && muteEnabled) return CompletableDeferred(false)
        if (!notification.showIfWindowOpen && MainActivity.currentInstance != null) return CompletableDeferred(false)
        // A purchase notification is shown only when its product's game is the configured game.
        if (notification is IdNotification.VisibleNotification.PurchasesReceived && notification.product?.game != SupercellId.sharedServices.configuration.game) return CompletableDeferred(false)

        // Pending friend requests are shown only when the player is neither logged in nor has
        // guest accounts enabled.
        if (notification is IdNotification.VisibleNotification.FriendRequestsPending &&
            (SupercellId.sharedServices.isLoggedIn || SupercellId.sharedServices.configuration.guestAccountEnabled)
        ) {
            SupercellId.sharedServices.eventApi.setAcknowledged("already-connected", notification.token)
            return CompletableDeferred(false)
        }

        if (notification is IdNotification.VisibleNotification.AddIngameFriends) {
            // Show only if some in-game friend is neither a friend nor already invited
            return SupercellId.sharedServices.friends.friends.thenUi { friends ->
                val ingameFriends = SupercellId.ingameFriends
                // Friends and sent invites both count as already connected. If loading friends
                // fails, the notification is not shown.
                val alreadyFriends = (friends.friends + friends.sentInvites).map { it.account }.toSet()
                ingameFriends.any { it.account !in alreadyFriends }
            }.mapFail { false }
        }

        if (notification is IdNotification.VisibleNotification.Promotion && !SupercellId.isPersonalisedOffersEnabled) {
            SupercellId.sharedServices.eventApi.setAcknowledged("not-allowed", notification.token)
            return CompletableDeferred(false)
        }

        return CompletableDeferred(true)
    }

    fun clear() {
        // Dismissing fires the dialog's dismiss listener, which also clears the dialog reference.
        pendingNotifications.clear()
        dialog?.get()?.dismiss()
    }

    fun handleNotification(activity: Activity, notificationMessage: NotificationMessage) {
        val notification = IdNotification.parse(notificationMessage)
        if (notification != null) {
            filterDuplicates(notification)?.let {
                handleNotification(activity, it)
            }
        }
    }

    /**
     * @param timeout the time to mute notifications in seconds
     */
    fun mute(timeout: Long?) {
        // The timeout is in seconds, so 60 gives now plus 60000 ms; null unmutes at once.
        val date = timeout?.let {
            Date().apply {
                time += it * 1000
            }
        }
        setUnmuteDate(date)
    }

    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        dialog?.get()?.updateReceivedFriendRequestsIfPresent(account, relationship)
    }

    fun reset() {
        // Forgetting handled ids lets earlier donations, senders and purchases through again.
        alreadyHandledDonationReceived.clear()
        alreadyHandledFriendRequestsPending.clear()
        alreadyHandledPurchasesReceived.clear()
        autoClaimTimer?.cancel()
        autoClaimTimer = null
        clear()
    }

    fun setNotificationsAllowed(activity: Activity, notificationsAllowed: Boolean) {
        // A call with the current value does nothing. Enabling drains the queue; disabling
        // discards queued notifications and dismisses the dialog.
        if (this.notificationsAllowed != notificationsAllowed) {
            this.notificationsAllowed = notificationsAllowed
            if (notificationsAllowed) {
                showPendingNotifications(activity)
            } else {
                clear()
            }
        }
    }

    override fun shopItemChanged(id: String, status: IdShopItemStatus) {
        dialog?.get()?.updateReceivedDonationsIfPresent(id, status)
    }

    fun startAutoClaimTimer(items: List<IdShopItem>) {
        autoClaimTimer?.cancel()
        // false makes the timer thread non-daemon, and the task runs once on that thread after
        // autoClaimDelay ms. A new call cancels the previous timer.
        autoClaimTimer = Timer("autoClaim", false).also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    // Reports items for the configured game that are not season passes and were
                    // not already recorded from a purchase notification, counted per productId.
                    items.filter {
                        SupercellId.sharedServices.configuration.game in it.applications &&
                                it.type != IdShopItem.Type.SEASON_PASS &&
                                SupercellId.sharedServices.notificationQueue.alreadyHandledPurchasesReceived.contains(it.id).not()
                    }.takeIf {
                        it.isNotEmpty()
                    }?.groupBy { it.productId }?.map {
                        IdShopProduct(it.key, it.value.size)
                    }?.toTypedArray()?.let {
                        SupercellId.purchasesReceivedNotification(it)
                    }
                }
            }, autoClaimDelay)
        }
    }

    override fun publicProfileChanged(profile: IdPublicProfile) {
        publicProfileChanged(profile.account, profile.relationship)
    }

    @Throws(JSONException::class)
    fun handleNotification(activity: Activity, notificationToken: String) {
        val notification = IdNotification.parse(notificationToken)
        if (notification != null) {
            filterDuplicates(notification)?.let {
                handleNotification(activity, it)
            }
        }
    }

    fun handleNotification(activity: Activity, notification: IdNotification) {
        // Expired notifications are dropped before any effect. Data effects run even when the
        // visible part is later queued or rejected.
        if (notification.expiration.before(Date())) return
        handleDataNotification(notification)
        if (notification is IdNotification.VisibleNotification) {
            // When showing is allowed, the notification skips the queue and is queued only if
            // showing becomes disallowed before it appears.
            if (notificationsAllowed) {
                showNotification(activity, notification).failUi {
                    if (it is NotificationsNoMoreAllowedError) {
                        pendingNotifications.add(notification)
                    }
                }
            } else {
                pendingNotifications.add(notification)
            }
        }
    }
}
