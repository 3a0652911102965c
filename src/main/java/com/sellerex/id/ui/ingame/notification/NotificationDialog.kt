/*
 * Shows a non-modal dialog at the top of the activity's window that stacks notification cards, one
 * NotificationView subclass per notification type. Callers use showNotification, which drops
 * duplicates, queues notifications while MAX_VISIBLE_NOTIFICATIONS cards are in the stack, and
 * otherwise slides in the first card or fades in later ones. The visibleNotifications list order
 * is the stack order, and each card's positionInStack is kept equal to its index there. The front
 * card (position 0) gets the swipe and click listener and an auto-dismiss timer. Each removal
 * pulls one queued notification into the stack, and the dialog dismisses itself once both
 * collections are empty.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseIn
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnWindow
import com.sellerex.id.util.ofDelay
import com.sellerex.id.util.successUiWith

import java.util.LinkedList
import java.util.Queue

import kotlinx.coroutines.Deferred

class NotificationDialog(val activity: Activity) : BaseDialog(activity, R.style.SupercellIdNonModalDialog) {

    companion object {
        const val MAX_VISIBLE_NOTIFICATIONS = 4
    }

    abstract class NotificationView(val dialog: NotificationDialog, val notification: IdNotification.VisibleNotification) {
        abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
        /**
         * Receives the view that onCreateView returned, after it has been added to the root layout
         * but before it is assigned to the view property.
         */
        abstract fun onViewCreated(view: View)
        open fun onClick() {}
        open fun onDismiss() {}
        abstract fun onStart()

        var view: View? = null
            set(value) {
                // Assigning the view after layout is what starts the card's first refresh
                // animation, and the setter skips repeated assignments.
                if (field != value) {
                    field = value
                    refresh()
                }
            }

        var positionInStack = -1
            set(value) {
                if (field != value) {
                    field = value
                    refresh()

                    // Becoming the front card restarts the deadline and calls onStart. For a
                    // notification entering an empty stack this happens before onCreateView,
                    // because positions are updated before the view is created.
                    if (value == 0) {
                        resetDismissTimer()
                        onStart()
                    }
                }
            }

        // Remote configuration value, 15 seconds when not configured
        private val autoDismissDelay by lazy {
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.NOTIFICATION_AUTO_DISMISS_DELAY)
                    ?: 15000L
        }
        /**
         * Wall-clock deadline in milliseconds for auto-dismiss; it stays 0 until resetDismissTimer
         * runs.
         */
        private var dismissAfter: Long = 0
        /**
         * Non-null while a delay is pending, so at most one delay runs per card.
         */
        private var dismissPromise: Deferred<Unit>? = null
        /**
         * Used by the swipe listener; it removes the card immediately, without the slide-out that
         * the timeout uses.
         */
        private fun dismiss() {
            onDismiss()
            dialog.removeNotificationView(this)
        }

        private fun refresh() {
            view?.let { view ->
                val positionInStack = this.positionInStack
                // The card has no stack position yet, so there is nothing to lay out.
                if (positionInStack < 0) {
                    return
                }

                // Only the front card reacts to swipes and clicks. Cards behind it have their
                // listener cleared, so a card losing the front spot also loses its touch handling.
                view.setOnTouchListener(
                        if (positionInStack == 0) SwipeAndClickListener(view, this::dismiss, this::onClick) else null
                )

                val viewWidth = Math.max(1, view.width)   // never zero, the width is used as a divisor
                val viewHeight = Math.max(1, view.height)
                // Each step back shrinks the card by 10dp of width. With a density of 1, a 300px
                // wide and 100px tall card at position 2 gives scale (300-20)/300 ≈ 0.933,
                // topSpace ≈ 6.67 and y = 16 + 6.67 ≈ 22.67. The scale is clamped at 0 when the
                // shrink exceeds the width.
                val scale = Math.max(0f, (viewWidth - 10.dp * positionInStack) / viewWidth.toFloat())

                val topSpace = viewHeight - scale * viewHeight
                val y = positionInStack * 8.dp + topSpace

                // Positions 0 to 2 are animated into view. Position 3, the last slot in the list,
                // is placed without animation and hidden, so it is already positioned when it
                // moves forward.
                if (positionInStack < MAX_VISIBLE_NOTIFICATIONS - 1) {
                    view.visibility = View.VISIBLE
                    view.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setInterpolator(bezierEaseOut)
                            .scaleX(scale)
                            .scaleY(scale)
                            .translationY(y)
                            .start()
                } else {
                    view.visibility = View.INVISIBLE
                    view.alpha = 0f
                    view.scaleX = scale
                    view.scaleY = scale
                    view.translationY = y
                }
            }
        }

        internal fun startDismissTimer() {
            if (dismissPromise == null) {
                // The delay is measured from the deadline, so it is not cancelled when
                // resetDismissTimer pushes the deadline later. Instead the callback finds the
                // deadline still ahead and re-arms for the remaining time.
                dismissPromise = ofDelay(dismissAfter - System.currentTimeMillis()).successUiWith(this) { _, _ ->
                    dismissPromise = null
                    if (dismissAfter <= System.currentTimeMillis()) {
                        onDismiss()
                        // A timeout slides the card up off-screen before it is removed.
                        dialog.removeNotificationWithSlide(this)
                    } else {
                        startDismissTimer()
                    }
                }
            }
        }

        fun resetDismissTimer() {
            val autoDismissDelay = this.autoDismissDelay
            // A configured delay of zero or less turns auto-dismiss off for every card.
            if (autoDismissDelay > 0) {
                dismissAfter = System.currentTimeMillis() + autoDismissDelay
                startDismissTimer()
            }
        }
    }

    /**
     * FIFO overflow for notifications that arrive while the stack is full; one entry is polled
     * each time a card is removed.
     */
    private val pendingNotifications: Queue<IdNotification.VisibleNotification> = LinkedList()
    /**
     * Index 0 is the front card; the index is copied into positionInStack after every add and
     * remove.
     */
    private val visibleNotifications = mutableListOf<NotificationView>()
    /**
     * Set in onCreate, so presenting a notification before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * Creation time of the dialog, used to hold back the first fade-in until 150 ms after
     * creation.
     */
    val started = System.currentTimeMillis()

    /**
     * This when is an expression with no else branch, so each new VisibleNotification subtype
     * needs its own branch here.
     */
    private fun notificationViewFor(notification: IdNotification.VisibleNotification): NotificationView =
        when (notification) {
            is IdNotification.VisibleNotification.InviteToPlay ->
                InviteToPlayNotificationView(this, notification)
            is IdNotification.VisibleNotification.FriendRequestCreated ->
                FriendRequestReceivedNotificationView(this, notification)
            is IdNotification.VisibleNotification.Custom ->
                CustomNotificationView(this, notification)
            is IdNotification.VisibleNotification.Promotion ->
                PromotionNotificationView(this, notification)
            is IdNotification.VisibleNotification.DonationReceived ->
                DonationReceivedNotificationView(this, notification)
            is IdNotification.VisibleNotification.PurchasesReceived ->
                PurchasesReceivedNotificationView(this, notification)
            is IdNotification.VisibleNotification.AddIngameFriends ->
                AddIngameFriendsNotificationView(this, notification)
            is IdNotification.VisibleNotification.FriendRequestsPending ->
                FriendRequestsPendingNotificationView(this, notification)
            is IdNotification.VisibleNotification.ItemAddedToInventory ->
                ItemAddedToInventoryView(this, notification)
            is IdNotification.VisibleNotification.RequestFailed ->
                RequestFailedView(this, notification)
        }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch the dialog handles restarts the front card's countdown, so interacting with a
        // card keeps it on screen.
        if (super.dispatchTouchEvent(ev)) {
            visibleNotifications.firstOrNull()?.resetDismissTimer()
            return true
        } else {
            return false
        }
    }

    private fun presentNotificationWithFadeIn(notification: IdNotification.VisibleNotification) {
        val notificationView = notificationViewFor(notification)
        // The new card is appended and gets the last stack index before its view exists.
        visibleNotifications.add(notificationView)
        updateNotificationStackAnimations()

        val frameLayout = findViewById<FrameLayout>(R.id.root)
        val view = notificationView.onCreateView(inflater, frameLayout)
        // Inserting at child index 0 draws newer cards beneath older ones, so the front card stays
        // on top.
        findViewById<FrameLayout>(R.id.root).addView(view, 0)
        notificationView.onViewCreated(view)

        // The view stays invisible until refresh animates alpha to 1.
        view.alpha = 0f

        view.afterLaidOut {
            // Waits for whatever remains of 150 ms since the dialog was created. For example, 40
            // ms after creation it waits 110 ms; after 150 ms it waits 0.
            view.postDelayed({
                notificationView.view = view
            }, Math.max(0L, 150 - (System.currentTimeMillis() - started)))
        }
    }

    private fun presentNotificationWithSlide(notification: IdNotification.VisibleNotification) {
        val notificationView = notificationViewFor(notification)
        visibleNotifications.add(notificationView)
        updateNotificationStackAnimations()

        val frameLayout = findViewById<FrameLayout>(R.id.root)
        val view = notificationView.onCreateView(inflater, frameLayout)
        findViewById<FrameLayout>(R.id.root).addView(view, 0)
        notificationView.onViewCreated(view)

        view.alpha = 0f

        view.afterLaidOut {
            // The card starts fully above the window, one window-bottom offset up. Setting view
            // then runs refresh, which animates translationY down to its stack offset.
            view.translationY = -view.frameOnWindow.bottom.toFloat()
            view.alpha = 1f
            notificationView.view = view
        }
    }

    private fun updateNotificationStackAnimations() {
        // Every card's position is reassigned; the setter ignores unchanged values, so only cards
        // that moved are re-animated.
        visibleNotifications.forEachIndexed { index, notificationView ->
            notificationView.positionInStack = index
        }
    }

    override fun onBackPressed() {
        // Back presses are forwarded to the activity, because the dialog itself is not cancelable.
        activity.onBackPressed()
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = SupercellId.sharedServices.configuration.locale
        val resources = activity.resources
        val configuration = resources.configuration
        val overrideConfiguration = Configuration(configuration)

        // Cards are inflated with the locale taken from the shared configuration. On API 17 and
        // above this uses a configuration context; below that it updates the resources of a themed
        // wrapper.
        val dialogContext = when {
            Build.VERSION.SDK_INT >= 17 -> {
                overrideConfiguration.setLocale(locale)
                activity.createConfigurationContext(overrideConfiguration)
            }
            else -> {
                overrideConfiguration.locale = locale
                val ctx = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
                ctx.resources.updateConfiguration(overrideConfiguration, activity.resources.displayMetrics)
                ctx
            }
        }

        this.inflater = LayoutInflater.from(dialogContext)

        val root = inflater.inflate(R.layout.dialog_notification, null, false)
        ViewCompat.setLayoutDirection(
                root,
                if (SupercellId.sharedServices.configuration.isRTL()) ViewCompat.LAYOUT_DIRECTION_RTL
                else ViewCompat.LAYOUT_DIRECTION_LTR
        )
        setContentView(root)
        // Spans the full width, and the height wraps the stacked cards.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
    }

    fun removeNotificationView(notificationView: NotificationView) {
        // A card that was already removed is ignored, so a swipe and a timer firing for the same
        // card remove it only once.
        if (!visibleNotifications.remove(notificationView)) {
            return
        }

        notificationView.view?.let { findViewById<FrameLayout>(R.id.root).removeView(it) }

        // A queued notification takes the freed slot; the fade-in path updates stack positions
        // itself, so only the other branch needs to update them.
        val pendingNotification = pendingNotifications.poll()

        if (pendingNotification != null) {
            presentNotificationWithFadeIn(pendingNotification)
        } else {
            updateNotificationStackAnimations()
        }

        // The dialog closes only when nothing is shown and nothing is waiting.
        if (pendingNotifications.isEmpty() && visibleNotifications.isEmpty()) {
            dismiss()
        }
    }

    fun removeNotificationWithFadeOut(notificationView: NotificationView) {
        // Fades the card out and then removes it; nothing happens if its view has not been
        // assigned yet.
        notificationView.view?.animate()
                ?.setDuration(150)
                ?.setInterpolator(bezierEaseOut)
                ?.alpha(0f)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        removeNotificationView(notificationView)
                    }
                })
                ?.start()
    }

    fun removeNotificationWithSlide(notificationView: NotificationView) {
        // Slides the card up by its window bottom offset, then removes it when the animation ends.
        notificationView.view?.let { notification ->
            notification.animate()
                    .setDuration(300)
                    .setInterpolator(bezierEaseIn)
                    .translationY(-notification.frameOnWindow.bottom.toFloat())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            removeNotificationView(notificationView)
                        }
                    })
                    .start()
        }
    }

    override fun show() {
        // Called before super.show, which creates the dialog and so runs onCreate's
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            // Touches outside the dialog's window go to the activity underneath.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            if (activity.isFullscreen()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }
        super.show()
        window?.let { window ->
            val contentView = window.decorView

            // Starts from the activity's own flags so the dialog's window matches it, and adds
            // hide and immersive flags when the activity is fullscreen.
            var systemUiVisibility = activity.window.decorView.systemUiVisibility
            if (activity.isFullscreen()) {
                systemUiVisibility = systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }
            contentView.systemUiVisibility = systemUiVisibility
        }
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    fun showNotification(notification: IdNotification.VisibleNotification) {
        // Duplicates are found by equality against both visible and queued notifications, and are
        // only logged.
        if (visibleNotifications.firstOrNull { it.notification == notification } != null ||
                pendingNotifications.contains(notification)) {
            Log.d(NotificationDialog::class.java.simpleName, "Already showing identical notification: $notification")
        } else if (visibleNotifications.size >= MAX_VISIBLE_NOTIFICATIONS) {
            pendingNotifications.add(notification)
        } else {
            // Only a card entering an empty stack slides in; later ones fade in behind the cards
            // already shown.
            if (visibleNotifications.size > 0) {
                presentNotificationWithFadeIn(notification)
            } else {
                presentNotificationWithSlide(notification)
            }
        }
    }

    fun updateReceivedDonationsIfPresent(id: String, status: IdShopItemStatus) {
        // Visible donation cards for the shop item id get the new status.
        val presentedDonations = visibleNotifications
                .mapNotNull { it as? DonationReceivedNotificationView }
                .filter { it.donationReceived.shopItem.id == id }

        presentedDonations.forEach { it.updateShopItem(status) }

        // Once the status is no longer DonationReceived, queued donation notifications for that id
        // are dropped from the queue.
        if (status !is IdShopItemStatus.DonationReceived) {
            pendingNotifications
                    .mapNotNull { it as? IdNotification.VisibleNotification.DonationReceived }
                    .filter { it.shopItem.id == id }
                    .forEach { pendingNotifications.remove(it) }
        }
    }

    fun updateReceivedFriendRequestsIfPresent(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        val presentedDonations = visibleNotifications
                .mapNotNull { it as? FriendRequestReceivedNotificationView }
                .filter { it.requestCreated.account == account }

        presentedDonations.forEach { it.updateRelationship(relationship) }

        // Queued friend requests from this account are dropped once the relationship becomes
        // Strangers or Friends; visible cards only receive the update.
        if (relationship is IdRelationshipStatus.Strangers ||
            relationship is IdRelationshipStatus.Acquaintance.Friends) {

            pendingNotifications
                    .mapNotNull { it as? IdNotification.VisibleNotification.FriendRequestCreated }
                    .filter { it.account == account }
                    .forEach { pendingNotifications.remove(it) }
        }
    }
}
