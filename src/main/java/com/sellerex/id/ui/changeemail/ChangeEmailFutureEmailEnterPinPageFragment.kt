/*
 * Runs one page of the change-email flow, where the user enters the pin sent to the new address.
 * The subtitle shows the future email, and the pin view dims the positive button until the pin is
 * complete. Tapping either button disables both. Positive sends the pin with futureEmailState: the
 * token goes to FutureEmailSaver and errors go to EnterPinErrorHandler. Negative clears the
 * pending change and goes back. Both buttons are enabled again only through dialogDismissed, which
 * is registered with the main activity for the life of the view.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ChangeEmailFutureEmailEnterPinPageFragment : ChangeEmailFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int = 1

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_enter_pin_page, container, false)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 4")
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // Clears any pin typed on an earlier visit each time the tab is about to show, so the user
        // starts from an empty entry.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Registering here lets dialogDismissed re-enable the buttons after an error popup. It is
        // paired with the unregister call in onDestroyView.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setTextKey("account_settings_change_email_verify_future_email_button_negative")
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            // Disables both buttons before leaving, so a second tap cannot trigger another action
            // while the page goes back.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingEmailChange()
            mainActivity?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setTextKey("account_settings_change_email_verify_future_email_button_positive")
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            // Both buttons stay disabled while the request is in flight and are enabled again only
            // when dialogDismissed runs.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            verifyPin()
        }
        // Sets the starting state: with an empty pin the button is dimmed. Dimmed buttons can
        // still be tapped, which is why verifyPin checks isPinComplete again.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)

        // Recomputes the dimming on every pin change, so the button brightens as soon as the last
        // digit is entered.
        object : Function2<PinEntryView, CharSequence, Unit> {
            override operator fun invoke(pinEntryView: PinEntryView, rawPin: CharSequence) {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pinEntryView.isPinComplete)
            }
        }.let {
            requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Check the clipboard for a pin once the view has been laid out
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let { pinEntryView ->
            pinEntryView.post(Runnable(PinClipboardTester(pinEntryView)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration from onViewCreated so the activity no longer calls back into a
        // destroyed view.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    private fun updateSubtitleTextView() {
        // If there are no details or no future email, the subtitle keeps its previous text.
        changeEmailDetails?.futureEmail?.let { email ->
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.let {
                // Fills the "email address" placeholder with the email, formatted with line-break
                // hints and coloured black over its whole length.
                it.setTextKey("account_settings_change_email_verify_future_email_subtitle",
                        "email address" to SpannableStringBuilder().appendText(EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE))
            }
        }
    }

    private fun verifyPin() {
        val futureEmailState = changeEmailDetails?.futureEmailState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()

        // Without futureEmailState there is nothing to authenticate against, so a generic error is
        // shown instead of calling the API.
        if (futureEmailState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        // Needed because a dimmed button can still be tapped. For example, with only some digits
        // entered this shows invalid_pin and no request is made.
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        // Both handlers receive this fragment. On success FutureEmailSaver stores the token and
        // advances the flow. On failure EnterPinErrorHandler shows the error.
        SupercellId.sharedServices.accountApi.emailChange.completePinAuthenticationForFutureEmail(futureEmailState, pin)
                .subscribeUiWith(this@ChangeEmailFutureEmailEnterPinPageFragment,
                        FutureEmailSaver,
                        EnterPinErrorHandler)
    }

    /**
     * Runs for any dismissed dialog and undoes the disabling done by both button handlers.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
