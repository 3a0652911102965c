/*
 * Shows an in-game popup for a shop item donated by another player, where the player can accept,
 * decline after a confirmation, or close it. onCreate inflates the layout in the configured
 * locale, fills in the sender, logo and localized texts, and starts the entry animations and the
 * looping glow animators. Those animators are kept in glowAnimators, which onStart restarts and
 * onStop cancels. Accepting hands the shop call's result to AcceptSuccessCallback or
 * AcceptFailureCallback, which queue follow-up notifications after this dialog has faded out. The
 * buttons close the dialog through dismissWithAnimation.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseIn
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.ingame.confirm.ConfirmDialog
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Themed dialog tied to the NotificationDialog's activity; the donation's status supplies the
 * sender name and image, and its first application picks the logo and text keys.
 */
class DonationReceivedDialog(
    val dialog: NotificationDialog,
    val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : BaseDialog(dialog.activity, R.style.SupercellIdTheme) {

    /**
     * Root of the inflated layout; stays null until onCreate inflates it, which
     * dismissWithAnimation uses to choose between fading and closing at once.
     */
    var view: View? = null
        private set

    /**
     * Held weakly so the dialog does not keep the activity alive; onCreate bails out before
     * building any content if it is already gone.
     */
    private val weakActivity: WeakReference<Activity> = WeakReference(dialog.activity)

    /**
     * Looping glow animator sets created in onCreate; onStart starts any that are not running and
     * onStop cancels them all, which also stops their self-restart.
     */
    private val glowAnimators = mutableListOf<Animator>()

    fun dismissWithAnimation() {
        Log.d("DonationReceivedDialog", "dismissWithAnimation")
        // Fades the root to transparent over 150 ms and dismisses only when the fade ends, so the
        // popup does not vanish abruptly.
        view?.run {
            animate()
                .setDuration(150)
                .setInterpolator(bezierEaseOut)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        dismiss()
                    }
                })
                .start()
        } ?: run {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("DonationReceivedDialog", "onCreate")
        super.onCreate(savedInstanceState)
        // If the activity was collected, the dialog is left without content.
        val activity = weakActivity.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // With a fullscreen activity, FLAG_FULLSCREEN keeps the status bar hidden and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to the windows
            // behind it.
            if (activity.isFullscreen()) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val sharedServices = SupercellId.sharedServices

        val locale = sharedServices.configuration.locale
        // Copies the activity configuration with the configured locale, so inflated resources
        // follow that locale rather than the device one.
        val configuration = Configuration(activity.resources.configuration).apply { setLocale(locale) }
        val context = activity.createConfigurationContext(configuration)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_notification_donation_received, null, false)
            .also { this.view = it }

        // Layout direction comes from the configuration's isRTL flag, not from the locale context,
        // so mirroring matches the configured language.
        ViewCompat.setLayoutDirection(view, if (sharedServices.configuration.isRTL()) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        })

        setContentView(view)

        // Starts transparent and fades in over 300 ms.
        view.alpha = 0f
        view.animate()
            .setDuration(300)
            .setInterpolator(bezierEaseOut)
            .alpha(1f)
            .start()

        // first() throws if the item lists no applications; the value feeds the logo key and both
        // text keys.
        val pass = donationReceived.shopItem.applications.first()
        val contactName = donationReceived.getName() ?: ""

        // rotationX 180 flips this flare vertically so it differs from glow_two.
        findViewById<ImageView>(R.id.glow_one).run {
            setSrcKey("item_flare.png")
            rotationX = 180f

            val scaleXDown = ObjectAnimator.ofFloat(this, "scaleX", 0.8f).apply {
                interpolator = bezierEaseInOut
                duration = 1500
            }
            val scaleXUp = ObjectAnimator.ofFloat(this, "scaleX", 1.0f).apply {
                interpolator = bezierEaseInOut
                duration = 1500
            }
            val scaleYDown = ObjectAnimator.ofFloat(this, "scaleY", 0.8f).apply {
                interpolator = bezierEaseInOut
                duration = 1500
            }
            val scaleYUp = ObjectAnimator.ofFloat(this, "scaleY", 1.0f).apply {
                interpolator = bezierEaseInOut
                duration = 1500
            }

            // Each repeatSequence call starts its own set. The Y set waits 750 ms, half of a 1500
            // ms leg, so the axes pulse out of step. Restarting calls start() again, so the delay
            // recurs: X cycles every 3000 ms, Y every 3750 ms.
            AnimatorSet().playTogether(listOf(
                AnimatorSet().repeatSequence(listOf(scaleXDown, scaleXUp)).also { glowAnimators.add(it) },
                AnimatorSet().repeatSequence(listOf(scaleYDown, scaleYUp), 750).also { glowAnimators.add(it) }
            ))
        }

        findViewById<ImageView>(R.id.glow_two).run {
            setSrcKey("item_flare.png")

            val rotateLeft = ObjectAnimator.ofFloat(this, "rotation", -10f).apply {
                interpolator = bezierEaseOut
                duration = 900
            }
            val rotateRight = ObjectAnimator.ofFloat(this, "rotation", 10f).apply {
                interpolator = bezierEaseInOut
                duration = 1800
            }
            val rotateBack = ObjectAnimator.ofFloat(this, "rotation", 0f).apply {
                interpolator = bezierEaseIn
                duration = 900
            }

            // Swings 0 to -10 over 900 ms, across to +10 over 1800 ms, and back to 0 over 900 ms,
            // for a 3600 ms loop.
            AnimatorSet().repeatSequence(listOf(rotateLeft, rotateRight, rotateBack)).also { glowAnimators.add(it) }
        }

        findViewById<ShapeableImageView>(R.id.senderProfileImageView).run {
            // getImage yields null when the item status is not DonationReceived.
            setProfileImage(getImage(donationReceived))
        }

        findViewById<ImageView>(R.id.productLogoImageView).run {
            setSrcKey("pass_$pass.png")
        }

        findViewById<TextView>(R.id.senderTextView).run {
            applyFont(R.font.supercell_text_android_md)
            // Empty when the status carries no name, so the view shows nothing rather than "null".
            text = contactName
            textDirection = if (sharedServices.configuration.isRTL()) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }

        findViewById<TextView>(R.id.headingTextView).run {
            applyFont(R.font.supercellheadline_heavy)
            // Lowercasing with Locale.ENGLISH keeps the key independent of the device locale. For
            // example, a type value of "GIFT" becomes "gift" even under a Turkish locale, which
            // would otherwise alter the letter i.
            setTextKey("ingame_donation_received_notification_dialog_heading_${pass}_${donationReceived.shopItem.type.value.lowercase(Locale.ENGLISH)}")
            textDirection = if (sharedServices.configuration.isRTL()) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }

        findViewById<TextView>(R.id.messageTextView).run {
            applyFont(R.font.supercell_text_android_md)
            // The empty pair array means no placeholder substitution; the lambda wraps the raw
            // localized text in a bold typeface span and a black colour span before display.
            setTextKey("ingame_donation_received_notification_dialog_message_${pass}_${donationReceived.shopItem.type.value.lowercase(Locale.ENGLISH)}", *arrayOf<Pair<String, CharSequence>>()) { raw ->
                SpannableStringBuilder().appendText(
                    raw,
                    CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textDirection = if (sharedServices.configuration.isRTL()) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).run {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_donation_received_notification_reject_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)

            // All three buttons are disabled while the confirmation is open, so no second action
            // can start; cancelling re-enables them.
            setOnClickListener {
                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
                this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Decline")

                ConfirmDialog(
                    activity,
                    "account_received_donation_confirm_decline_heading",
                    "account_received_donation_confirm_decline_btn_confirm",
                    "account_received_donation_confirm_decline_btn_cancel",
                    "account_received_donation_confirm_decline_description"
                ).apply {
                    // The dialog begins fading before the rejection is sent, and nothing here
                    // waits for the shop's reply.
                    onConfirmListener = {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Confirm")
                        this@DonationReceivedDialog.dismissWithAnimation()
                        SupercellId.sharedServices.shop.rejectDonation(donationReceived.shopItem)
                    }

                    onCancelListener = {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Cancel")
                        this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = true
                        this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = true
                        this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).isEnabled = true
                    }
                    show()
                }
            }
        }

        findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).run {
            applyFont(R.font.supercell_text_android_bd)
            setTextKey("ingame_donation_received_notification_accept_btn")
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)

            // Buttons are disabled at once so a second tap cannot send another accept before the
            // fade-out completes.
            setOnClickListener {
                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
                this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Accept")
                acceptRequest()
            }
        }

        findViewById<ImageButton>(R.id.closeButton).run {
            // Landscape and tablet-like screens both get the black cross; only other layouts get
            // the plain one.
            val crossDrawable = if (activity.resources.isLandscape) {
                PathDrawable.newCrossBlack(context)
            } else if (activity.resources.isSortOfATablet) {
                PathDrawable.newCrossBlack(context)
            } else {
                PathDrawable.newCross(context)
            }

            setImageDrawable(crossDrawable)
            setTouchListener(0, AudioPlayer.Effect.BUTTON_01.ordinal)

            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Donation Received Popup", "click", "Close")
                dismissWithAnimation()
            }
        }

        // Starts at 80% scale and springs to full size; a damping ratio of 0.3 is below 1, so the
        // container overshoots and wobbles before settling.
        findViewById<ConstraintLayout>(R.id.dialogContainer).run {
            scaleX = 0.8f
            scaleY = 0.8f

            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }

            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }

        // Flares start hidden even though their scale and rotation loops are already running, so
        // they first appear through the fade below.
        findViewById<ImageView>(R.id.glow_one).alpha = 0f
        findViewById<ImageView>(R.id.glow_two).alpha = 0f

        // Waits for layout and then 200 ms more before fading both flares from 0 to 0.4 alpha over
        // 300 ms; the safe calls skip a flare whose view cannot be found.
        view.afterLaidOut {
            it.postDelayed({
                ValueAnimator.ofFloat(0.0f, 0.4f).apply {
                    duration = 300
                    interpolator = bezierEaseOut

                    addUpdateListener {
                        findViewById<ImageView>(R.id.glow_one)?.alpha = it.animatedValue as Float
                        findViewById<ImageView>(R.id.glow_two)?.alpha = it.animatedValue as Float
                    }

                    start()
                }
            }, 200)
        }

        findViewById<ImageView>(R.id.productLogoImageView).run {
            springEntry(200)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isStarted check avoids restarting the sets, since repeatSequence already started
        // them in onCreate; after onStop cancelled them, they begin again here.
        glowAnimators.forEach { if (!it.isStarted) it.start() }
    }

    override fun onStop() {
        // Cancelling marks each repeat listener as cancelled, so the end callback that follows
        // does not restart the loop.
        glowAnimators.forEach { it.cancel() }
        super.onStop()
    }

    private fun acceptRequest() {
        // Results are delivered to the callbacks with the notification dialog's activity, because
        // this dialog is dismissed immediately below and cannot show them itself.
        SupercellId.sharedServices.shop.acceptDonation(donationReceived.shopItem)
            .subscribeUiWith(
                dialog.activity,
                AcceptSuccessCallback(donationReceived),
                AcceptFailureCallback(donationReceived)
            )

        dismissWithAnimation()
    }
}

/**
 * Name of the player who sent the donation, from the item's DonationReceived status.
 */
private fun IdNotification.VisibleNotification.DonationReceived.getName(): String? =
    (shopItem.status as? IdShopItemStatus.DonationReceived)?.name

/**
 * Null when the item status is not DonationReceived, which leaves the profile image unset.
 */
private fun getImage(donationReceived: IdNotification.VisibleNotification.DonationReceived): ProfileImage? =
    (donationReceived.shopItem.status as? IdShopItemStatus.DonationReceived)?.image

/**
 * Plays the animators one after another after startDelay, and starts the sequence again each time
 * it ends, unless it was cancelled.
 */
private fun AnimatorSet.repeatSequence(animators: List<Animator>, startDelay: Long = 0): AnimatorSet {
    playSequentially(animators)
    this.startDelay = startDelay
    addListener(object : AnimatorListenerAdapter() {
        // One flag per set, because each call installs its own listener.
        private var cancelled = false

        override fun onAnimationStart(animation: Animator) {
            // Cleared on every start, so a set cancelled in onStop loops again once onStart starts
            // it.
            cancelled = false
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // Restarts the set itself, so its startDelay applies again before each new round.
            if (!cancelled) animation.start()
        }
    })
    // The sequence runs from creation; callers only need to keep the set so they can cancel or
    // restart it.
    start()
    return this
}
