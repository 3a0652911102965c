/*
 * Shows an in-game card for a received friend request, with the sender's name and picture and
 * reject, accept and ok buttons. Reject and ok fade the card out at once, while accept goes
 * through acceptRequest. That method races the friends-service result against a one-second timer.
 * If the result comes first, showAcceptResult swaps the message and buttons and fades the card out
 * three seconds later. If the timer wins, the card fades out and a subscription tied to the
 * activity re-queues the request with the result attached, which a later instance shows on
 * creation.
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
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class FriendRequestReceivedNotificationView(
    dialog: NotificationDialog,
    val requestCreated: IdNotification.VisibleNotification.FriendRequestCreated,
) : NotificationDialog.NotificationView(dialog, requestCreated) {
    /**
     * Fallback order: the explicit name, then the hashtag code made from the scid, then the app
     * account, then an empty string. For example, a null name with a scid present shows the
     * generated code.
     */
    private val name = requestCreated.name
        ?: requestCreated.account.scid?.let { HashTagCodeGenerator.toCode(it) }
        ?: requestCreated.account.appAccount?.account
        ?: ""

    /**
     * Set only in acceptRequest and never cleared, so from then on updateRelationship no longer
     * fades out on a Friends status.
     */
    private var waitingAcceptResult = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(R.layout.dialog_notification_friend_request_received, parent, false)

    override fun onStart() {
        SupercellId.sharedServices.analytics.trackEvent(
            category = "Friend Request Received Notification",
            action = "show",
        )
    }

    override fun onViewCreated(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
            addDropShadow()
        }

        view.findViewById<ImageView>(R.id.gameIconView).apply {
            setSrcKey("AppIcon_${SupercellId.sharedServices.configuration.game}.png")
        }

        view.findViewById<ShapeableImageView>(R.id.friendImageView).apply {
            setProfileImage(requestCreated.image)
        }

        // The font is applied before the text is set in the next block.
        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
        }

        // The name fills the "player" placeholder as bold, black text. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text placed around the name from taking on its style.
        view.findViewById<TextView>(R.id.messageTextView).apply {
            setTextKey(
                "ingame_friend_request_received_notification_message",
                "player" to SpannableStringBuilder().appendText(
                    name,
                    CustomTypefaceSpan(ResourcesCompat.getFont(context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            )
            // Direction comes from the configured locale rather than the text, so a name in
            // another script does not flip the message.
            textDirection = if (SupercellId.sharedServices.configuration.isRTL()) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_reject_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Both buttons are disabled first so further taps cannot send another reject or an
                // accept. The card fades out before rejectRequest is called, and no result is
                // awaited.
                isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled =
                    false

                SupercellId.sharedServices.analytics.trackEvent(
                    category = "Friend Request Received Notification",
                    action = "click",
                    label = "Decline",
                )

                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)

                SupercellId.sharedServices.friends.rejectRequest(requestCreated.account)
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_accept_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                // Unlike reject, this does not fade the card out; acceptRequest decides when the
                // card goes.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled =
                    false
                isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent(
                    category = "Friend Request Received Notification",
                    action = "click",
                    label = "Accept",
                )

                acceptRequest()
            }
        }

        // showAcceptResult makes this button visible and, on error, relabels it with the error's
        // button key.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_friend_request_received_notification_ok_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent(
                    category = "Friend Request Received Notification",
                    action = "click",
                    label = "Okay",
                )

                dialog.removeNotificationWithFadeOut(this@FriendRequestReceivedNotificationView)
            }
        }

        // A notification re-queued by acceptRequest carries acceptResult. It goes straight to the
        // result state, which also starts the three-second fade-out.
        requestCreated.acceptResult?.run { view.showAcceptResult(this) }
    }

    /**
     * Tapping the card body fades it out, then opens the public profile by account, name and
     * image, with no profile id.
     */
    override fun onClick() {
        SupercellId.sharedServices.analytics.trackEvent(
            category = "Friend Request Received Notification",
            action = "click",
            label = "Player Profile"
        )

        dialog.removeNotificationWithFadeOut(this)

        SupercellId.present(
            dialog.activity, PresentationInfo.PublicProfile(
                profileId = null,
                account = requestCreated.account,
                name = requestCreated.name,
                image = requestCreated.image,
                null,
            )
        )
    }

    private fun acceptRequest() {
        // Marked before the call so the Friends status this accept produces does not make
        // updateRelationship remove the card mid-wait.
        waitingAcceptResult = true

        val selfReference = WeakReference(this)

        // If no result arrives within a second, the notification is dismissed and the
        // result is delivered later as a new notification.
        val canceler = CompletableDeferred<Boolean>()
        // Whichever of the timer or the result settles canceler first wins, because complete and
        // completeExceptionally return false once it is settled. If view is null, no timer is
        // posted and only the result can settle it.
        view?.postDelayed({
            // Completing with CancellationException makes isCancelled true, which the
            // activity-bound subscription checks. The weak reference keeps the posted runnable
            // from holding the card alive.
            if (canceler.completeExceptionally(CancellationException())) {
                selfReference.get()?.let { it.dialog.removeNotificationWithFadeOut(it) }
            }
        }, 1_000)

        val promise = SupercellId.sharedServices.friends.acceptRequest(requestCreated.account)
        // Bound to this card. For example, a result at 400 ms completes canceler, so the result is
        // shown and the 1000 ms timer's completeExceptionally returns false.
        promise.subscribeUiWith(this, { _, profile ->
            if (canceler.complete(true)) {
                view?.showAcceptResult(Either.Left(profile))
            }
        }, { _, exception ->
            if (canceler.complete(false)) {
                view?.showAcceptResult(Either.Right(exception))
            }
        })
        // Bound to the activity so it can still run after the card is gone. For example, with a
        // result at 1500 ms, the timer cancelled canceler at 1000 ms, the card's complete returned
        // false, and this branch re-queues the request with the result.
        promise.subscribeUiWith(dialog.activity, { _, profile ->
            if (canceler.isCancelled) {
                sendDelayedNotification(
                    requestCreated.withAcceptResult(Either.Left(profile))
                )
            }
        }, { _, error ->
            if (canceler.isCancelled) {
                sendDelayedNotification(
                    requestCreated.withAcceptResult(Either.Right(error))
                )
            }
        })
    }

    /**
     * Queues the notification again, carrying the accept result, once this view has gone.
     */
    private fun sendDelayedNotification(notification: IdNotification) {
        // The queue receives the dialog's activity along with the copy that carries the result.
        SupercellId.sharedServices.notificationQueue.handleNotification(dialog.activity, notification)
    }

    fun updateRelationship(relationship: IdRelationshipStatus) {
        // Strangers always removes the card. Friends removes it only when no accept is in
        // progress, because a tap on accept leads to Friends itself and the card must stay to show
        // the outcome.
        if (relationship is IdRelationshipStatus.Strangers || (relationship is IdRelationshipStatus.Acquaintance.Friends && !waitingAcceptResult)) {
            dialog.removeNotificationWithFadeOut(this)
        }
    }

    /**
     * Runs on the card's root view, either from the accept callback or at creation for a re-queued
     * result.
     */
    private fun View.showAcceptResult(result: Either<IdPublicProfile, Exception>) {
        when (result) {
            is Either.Left -> {
                // On success, the message switches to the accepted text and keeps the same bold,
                // black name styling.
                findViewById<TextView>(R.id.messageTextView).setTextKey(
                    "ingame_friend_request_received_notification_message_accepted",
                    "player" to SpannableStringBuilder().appendText(
                        name,
                        CustomTypefaceSpan(ResourcesCompat.getFont(context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                )
            }
            is Either.Right -> {
                // On failure, the exception is mapped to a message key and a button key, and the
                // button key relabels ok.
                val error = NormalizedError.from(result.value)

                findViewById<TextView>(R.id.messageTextView).setTextKey(error.textKey)
                findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setTextKey(error.buttonKey)
            }
        }

        // INVISIBLE keeps the buttons' space in the layout, so the card does not change size when
        // they are swapped for ok.
        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility =
            View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility =
            View.INVISIBLE
        findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

        val selfReference = WeakReference(this@FriendRequestReceivedNotificationView)
        // Fades the card out three seconds after the result is shown. The weak reference lets a
        // card that has already gone be collected, and in that case nothing happens.
        postDelayed({
            selfReference.get()?.let { it.dialog.removeNotificationWithFadeOut(it) }
        }, 3_000)
    }
}
