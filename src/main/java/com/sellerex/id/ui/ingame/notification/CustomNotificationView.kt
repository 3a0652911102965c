/*
 * Shows a custom in-game notification card with a game icon, logo, localized message, relative
 * timestamp and an optional button, all filled in from the Custom notification's keys. Analytics
 * events are sent when the card starts and on every click. When the notification has no button
 * key, a tap on the card itself acts; otherwise only the button does. Both paths end in
 * performClick, which fades the card out of the dialog and opens the notification's link.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyTimeAgo
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CustomNotificationView(
        dialog: NotificationDialog,
        private val custom: IdNotification.VisibleNotification.Custom
) : NotificationDialog.NotificationView(dialog, custom) {

    /**
     * Card taps only act when there is no button, so a card that has a button ignores taps outside
     * it.
     */
    override fun onClick() {
        if (custom.buttonKey == null) {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "click", "Notification")
            performClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Passing false lets the parent supply layout params without attaching the view here.
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "show")
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        // Without a server-given icon key, the key is built from the configured game, so a game
        // value of "foo" gives "AppIcon_foo.png".
        view.findViewById<ImageView>(R.id.gameIconView).setSrcKey(
                custom.gameIconKey ?: "AppIcon_${SupercellId.sharedServices.configuration.game}.png")
        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey(custom.logoImageKey)

        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTextKey(custom.messageKey)
            // Direction follows the configured language rather than the message's own characters.
            textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTextKeyTimeAgo(custom.issuedAt)
        }

        if (custom.buttonKey == null) {
            view.findViewById<View>(R.id.button).visibility = View.GONE
        } else {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                applyFont(R.font.supercell_text_android_bd)
                setTextKey(custom.buttonKey)
                setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The button key becomes the event label, which tells button clicks apart
                        // from card clicks labelled "Notification".
                        SupercellId.sharedServices.analytics.trackEvent("Custom Notification ${custom.messageKey}", "click", custom.buttonKey)
                        // The qualified this is needed because a plain this here would be the
                        // anonymous listener.
                        this@CustomNotificationView.performClick()
                    }
                })
            }
        }
    }

    /**
     * The notification is removed from the dialog before the link opens, on both click paths.
     */
    private fun performClick() {
        dialog.removeNotificationWithFadeOut(this)
        dialog.activity.openUrl(custom.link)
    }
}
