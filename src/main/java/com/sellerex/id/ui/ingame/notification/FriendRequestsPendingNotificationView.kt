/*
 * Shows an in-game notification for friend requests, worded by whether the requests are new and by
 * how many there are. The message is built from sender names and a count, but it is only set on
 * the view after ProfileUtil finishes building the avatars image, which hands off to
 * AvatarsCallback. Both the connect button and a tap on the notification itself acknowledge the
 * token with "connect", log analytics, fade the notification out and present the Connect screen. A
 * dismissal acknowledges the token with "dismiss" instead.
 */
package com.sellerex.id.ui.ingame.notification

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

class FriendRequestsPendingNotificationView(dialog: NotificationDialog, val friendRequestsPending: IdNotification.VisibleNotification.FriendRequestsPending) : NotificationDialog.NotificationView(dialog, friendRequestsPending) {
    /**
     * The category is fixed at construction and labels every analytics event from this view: show,
     * both clicks and dismiss.
     */
    val analyticsCategory = if (friendRequestsPending.onlyNewRequests) {
        "New Friend Requests Notification"
    } else {
        "Pending Friend Requests Notification"
    }

    private fun setMessageText(view: TextView) {
        // The heading key is chosen on two axes: new versus pending, and a count of at most 1 (0
        // included) versus more than 1.
        val headingKey = if (friendRequestsPending.onlyNewRequests) {
            if (friendRequestsPending.count <= 1) {
                "ingame_friend_requests_notification_new_heading"
            } else {
                "ingame_friend_requests_notification_new_heading_multiple"
            }
        } else {
            if (friendRequestsPending.count <= 1) {
                "ingame_friend_requests_notification_pending_heading"
            } else {
                "ingame_friend_requests_notification_pending_heading_multiple"
            }
        }

        // The count is passed as a string to fill the "count" placeholder in the heading inside
        // AvatarsCallback.
        val countArgs = mapOf("count" to friendRequestsPending.count.toString())

        // The message key follows the exact count; 0, negatives and anything above 3 all use the
        // "multiple" message.
        val textKey = when (friendRequestsPending.count) {
            1 -> "ingame_friend_requests_notification_message_one"
            2 -> "ingame_friend_requests_notification_message_two"
            3 -> "ingame_friend_requests_notification_message_three"
            else -> "ingame_friend_requests_notification_message_multiple"
        }

        val textParams = mutableMapOf<String, CharSequence>().apply {
            // Builds one entry per sender, "name1", "name2" and so on from index 0, so the number
            // of names follows the size of from and not count. A null name becomes an empty black
            // span.
            putAll(friendRequestsPending.from.mapIndexed { index, pendingFriend ->
                val key = "name" + (index + 1)
                val value = SpannableStringBuilder().appendText(
                        pendingFriend.name ?: "",
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                key to value
            })

            // This is derived for every count; for example, a count of 5 gives "2".
            put("rest_count", (friendRequestsPending.count - 3).toString())
        }

        // At most the first three senders' images are passed on to build the combined avatars
        // drawable.
        val images = friendRequestsPending.from.take(3).map {
            it.image
        }

        // The view is held weakly, so the pending callback does not keep it alive; textParams is
        // handed over and gains "heading" and "avatars" there.
        ProfileUtil.avatarsImage(images, view.resources, AvatarsCallback(headingKey, WeakReference(view), countArgs, textParams, textKey))
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "show")
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_friend_requests_pending, parent, false)
    }

    override fun onViewCreated(view: View) {
        val dialogContainer = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val gameIconView = view.findViewById<ImageView>(R.id.gameIconView)
        gameIconView.setSrcKey("AppIcon_" + SupercellId.sharedServices.configuration.game + ".png")

        val logoImageView = view.findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setSrcKey("AccountIconBig.png")

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.applyFont(R.font.supercell_text_android_md)

        // Every lookup of messageTextView returns the same view, so the font, text and direction
        // all apply to one TextView.
        val messageTextView2 = view.findViewById<TextView>(R.id.messageTextView)
        setMessageText(messageTextView2)

        val messageTextView3 = view.findViewById<TextView>(R.id.messageTextView)
        // The direction is set from the configuration's RTL flag instead of being left to the
        // view.
        messageTextView3.textDirection = if (SupercellId.sharedServices.configuration.isRTL()) {
            View.TEXT_DIRECTION_RTL
        } else {
            View.TEXT_DIRECTION_LTR
        }

        val connectButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
        connectButton.applyFont(R.font.supercell_text_android_bd)

        val connectButton2 = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
        connectButton2.setTextKey("ingame_friend_requests_notification_connect_btn")

        val connectButton3 = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
        connectButton3.setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton).setOnClickListener {
            val connectButton4 = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
            // Disabling the button first keeps repeat taps during the fade-out from acknowledging
            // and presenting again.
            connectButton4.isEnabled = false
            SupercellId.sharedServices.eventApi.setAcknowledged("connect", friendRequestsPending.token)
            SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "click", "Connect")
            // The notification is removed before Connect is presented on the dialog's activity.
            dialog.removeNotificationWithFadeOut(this)
            SupercellId.present(dialog.activity, PresentationInfo.Connect)
        }
    }

    /**
     * Follows the same steps as the connect button, except the analytics label is "Notification"
     * and no button is disabled.
     */
    override fun onClick() {
        SupercellId.sharedServices.eventApi.setAcknowledged("connect", friendRequestsPending.token)
        SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "click", "Notification")
        dialog.removeNotificationWithFadeOut(this)
        SupercellId.present(dialog.activity, PresentationInfo.Connect)
    }

    /**
     * The token is acknowledged as "dismiss", and no screen is presented.
     */
    override fun onDismiss() {
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", friendRequestsPending.token)
        SupercellId.sharedServices.analytics.trackEvent(analyticsCategory, "dismiss")
    }
}
