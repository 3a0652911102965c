/*
 * Builds and runs the in-game card for an invite to play from another player. It inflates its
 * layout, fills in the game icon, the inviter's picture and a localized message with the inviter's
 * name in bold, and wires a mute button and a play button. The base NotificationView hooks split
 * the work: onCreateView supplies the layout, onViewCreated fills it, onStart records the show
 * event and onDismiss rejects the invite. Both buttons remove this card with a fade-out before
 * they do their own action.
 */
package com.sellerex.id.ui.ingame.notification

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.appendText
import com.sellerex.id.util.applyFont
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.sellerex.id.util.setTouchListener

internal class InviteToPlayNotificationView(
    dialog: NotificationDialog,
    private val inviteToPlay: IdNotification.VisibleNotification.InviteToPlay
) :
    NotificationDialog.NotificationView(dialog, inviteToPlay) {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    /**
     * Dismissing the card counts as declining, so the invite is rejected for the inviting account
     * and then the dismissal is logged.
     */
    override fun onDismiss() {
        SupercellId.sharedServices.socialApi.rejectInviteToPlay(inviteToPlay.inviterAccount)
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "dismiss")
    }

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "show")
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_${inviteToPlay.inviterApplication.game}.png")
        view.findViewById<ImageView>(R.id.friendImageView).setProfileImage(inviteToPlay.inviterImage)

        view.findViewById<TextView>(R.id.messageTextView).applyFont(R.font.supercell_text_android_md)
        val message = inviteToPlay.messageKey
        val boldFont = ResourcesCompat.getFont(view.findViewById<TextView>(R.id.messageTextView).context, R.font.supercell_text_android_bd)
        val black = ContextCompat.getColor(view.findViewById<TextView>(R.id.messageTextView).context, R.color.black)
        // The player placeholder falls back in order: the inviter's name, then the scid turned
        // into a hashtag code, then the app account string, then an empty string. It is bold black
        // only when a real name exists and gray otherwise, so a missing name with a present scid
        // shows the code in gray. The lambda styles every other placeholder key bold black.
        view.findViewById<TextView>(R.id.messageTextView).setTextKey(
            message,
            mapOf("player" to SpannableStringBuilder().appendText(
                inviteToPlay.inviterName
                    ?: inviteToPlay.inviterAccount.scid?.let { HashTagCodeGenerator.toCode(it) }
                    ?: inviteToPlay.inviterAccount.appAccount?.account.orEmpty(),
                typeface = boldFont,
                color = if (inviteToPlay.inviterName != null) black
                    else ContextCompat.getColor(view.findViewById<TextView>(R.id.messageTextView).context, R.color.gray40)
            )),
            { key -> SpannableStringBuilder().appendText(key, typeface = boldFont, color = black) }
        )

        // Direction comes from the configured RTL flag rather than from the text, so an inviter
        // name in another script does not flip the line.
        view.findViewById<TextView>(R.id.messageTextView).textDirection = if (SupercellId.sharedServices.configuration.isRTL()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        view.findViewById<ImageView>(R.id.snoozeButton).setSrcKey("icon_mute.png")
        view.findViewById<ImageView>(R.id.snoozeButton).setTouchListener(-1, AudioPlayer.Effect.BUTTON_01.ordinal)
        // The card is removed before the mute dialog opens on the host dialog's activity, so the
        // invite is gone while the player picks a mute option.
        view.findViewById<ImageView>(R.id.snoozeButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Mute Invites")
            dialog.removeNotificationWithFadeOut(this)
            MuteInvitesDialog(dialog.activity).show()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).applyFont(R.font.supercell_text_android_bd)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setTextKey(inviteToPlay.buttonKey)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setOnClickListener {
            // With no link, a tap does nothing at all: nothing is logged and the card stays.
            inviteToPlay.link?.let { link ->
                SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click", "Play")
                dialog.removeNotificationWithFadeOut(this)
                dialog.activity.openUrl(link)
            }
        }
    }
}
