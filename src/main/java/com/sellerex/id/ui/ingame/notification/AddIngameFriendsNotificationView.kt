/*
 * Renders the notification that asks the player to add in-game friends, or to connect an account
 * first when not logged in, inside a NotificationDialog. Login state and whether to warn about
 * Facebook friends are fixed when the view is constructed. Those two values choose the layout in
 * onCreateView and the text keys, fonts and button action in onViewCreated. The button
 * acknowledges the notification token, presents the matching screen and removes the notification
 * with a fade.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class AddIngameFriendsNotificationView(
        dialog: NotificationDialog,
        val addIngameFriends: IdNotification.VisibleNotification.AddIngameFriends
) : NotificationDialog.NotificationView(dialog, addIngameFriends) {
    /**
     * Captured once, so a later login change does not alter this view.
     */
    private val loggedIn = SupercellId.sharedServices.isLoggedIn
    /**
     * The remote flag is checked first, so the friends scan runs only when the warning is enabled.
     */
    private val showFacebookWarning = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)
            && hasFacebookFriendsToAdd()

    /**
     * With a loaded friends list, only Facebook in-game friends who are not already friends or
     * invited count; before the list loads, any Facebook in-game friend counts.
     */
    private fun hasFacebookFriendsToAdd(): Boolean {
        val friendsContainer = SupercellId.sharedServices.friends.state?.left
        val ingameFriends = SupercellId.ingameFriends

        return if (friendsContainer != null) {
            val existingFriends = friendsContainer.let { it.friends + it.sentInvites }.map { it.account }.toSet()
            ingameFriends.any { it.isFacebookFriend && !existingFriends.contains(it.account) }
        } else {
            ingameFriends.any { it.isFacebookFriend }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The plain layout is used only when logged out with no warning; a warning forces the
        // logged-in layout even when logged out.
        val layoutRes = if (!loggedIn && !showFacebookWarning) {
            R.layout.dialog_notification_add_ingame_friends
        } else {
            R.layout.dialog_notification_add_ingame_friends_logged_in
        }
        return inflater.inflate(layoutRes, parent, false)
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "show")
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.gameIconView).setSrcKey("id_logo_big.png")

        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey("add_friends_deco.png")
        val game = SupercellId.sharedServices.configuration.game

        // The keys depend on login and the warning. Logged in without the warning gives the
        // _add_heading and _add_message keys, while logged out with the warning gives
        // _connect_heading_fb and _connect_message_fb.
        val (titleKey, messageKey) = if (showFacebookWarning) {
            "ingame_add_ingame_friends_notification_${if (loggedIn) "add" else "connect"}_heading_fb" to
                    "ingame_add_ingame_friends_notification_${if (loggedIn) "add" else "connect"}_message_fb"
        } else {
            "ingame_add_ingame_friends_notification_${if (loggedIn) "add" else "connect"}_heading" to
                    "ingame_add_ingame_friends_notification_${if (loggedIn) "add" else "connect"}_message"
        }

        view.findViewById<TextView>(R.id.titleTextView).setTextKey(titleKey)
        view.findViewById<TextView>(R.id.titleTextView)?.textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        view.findViewById<TextView>(R.id.messageTextView).setTextKey(messageKey)
        view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        // The null-safe calls let this code run against a layout without warningTextView. The
        // warning key is per game, and the view is hidden unless the warning applies.
        view.findViewById<TextView>(R.id.warningTextView)?.setTextKey("ingame_add_ingame_friends_notification_warning_fb_$game")
        view.findViewById<TextView>(R.id.warningTextView)?.visibility = if (showFacebookWarning) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.warningTextView)?.textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        view.findViewById<TextView>(R.id.warningTextView)?.applyFont(R.font.supercell_text_android_md)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).applyFont(R.font.supercell_text_android_bd)

        // Titles are bold in both branches, but the message is bold only when logged in.
        if (loggedIn) {
            view.findViewById<TextView>(R.id.titleTextView).applyFont(R.font.supercell_text_android_bd)
            view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_bd)
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setTextKey("ingame_add_ingame_friends_notification_add_btn")
        } else {
            view.findViewById<TextView>(R.id.titleTextView).applyFont(R.font.supercell_text_android_bd)
            view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setTextKey("ingame_add_ingame_friends_notification_connect_btn")
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setOnClickListener {
            // Disabled at once so a repeat tap can't acknowledge or present twice.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).isEnabled = false

            // The acknowledgement action matches the branch taken, add when logged in and connect
            // otherwise, and is sent with the notification's token.
            SupercellId.sharedServices.eventApi.setAcknowledged(if (loggedIn) "add" else "connect", addIngameFriends.token)
            SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "click", if (loggedIn) "Add" else "Connect")
            if (loggedIn) {
                SupercellId.present(dialog.activity, PresentationInfo.IngameFriends)
            } else {
                SupercellId.present(dialog.activity, PresentationInfo.Connect)
            }
            // The notification is removed with a fade after the next screen has been presented.
            dialog.removeNotificationWithFadeOut(this)
        }
    }
}
