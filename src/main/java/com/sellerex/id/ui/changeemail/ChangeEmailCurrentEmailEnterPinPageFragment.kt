/*
 * Runs the change-email page where the user enters the PIN sent to their current address. The
 * subtitle shows the current email taken from the shared changeEmailDetails. The positive button
 * stays dimmed until the PIN entry reports a complete PIN; pressing it sends that PIN, together
 * with currentEmailState, to the email-change API. On success the returned token is stored in
 * changeEmailDetails and the flow moves to the next page, while cancelling, or an expired change,
 * clears the pending change and goes back. Both buttons are disabled when either is pressed and
 * enabled again when the main activity reports a dismissed dialog, through the listener registered
 * in onViewCreated and removed in onDestroyView.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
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


internal class ChangeEmailCurrentEmailEnterPinPageFragment : ChangeEmailFlowPageFragment(), DialogDismissListener {

    override val headProgress: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_enter_pin_page, container, false)
    }

    override fun onTabSelected() {
        val page = "Change Email Progress Step 2"
        SupercellId.sharedServices.analytics.trackView(page)
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()

        // Each time the page is about to show, the PIN is emptied, so a PIN from an earlier visit
        // is not submitted again.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Posting defers the clipboard check until the view has processed its queued work; it runs
        // on every resume, not only the first.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.let { it.post(it::testClipboardForPin) }
    }

    private fun updateSubtitleTextView() {
        // With no details or no view the method returns silently, and the subtitle keeps whatever
        // text it had.
        val currentEmail = changeEmailDetails?.currentEmail ?: return

        val subtitleTextView = view?.findViewById<TextView>(R.id.subtitleTextView) ?: return

        // The "email address" placeholder is filled with the formatted email coloured black;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
        // of the span.
        subtitleTextView.setTextKey(
            "account_settings_change_email_verify_current_email_subtitle",
            "email address" to SpannableStringBuilder()
                    .appendText(
                        EmailUtil.toLineBreakHintsFormattedEmail(currentEmail),
                        ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dialogDismissed is only delivered
        // while this view exists.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setTextKey("account_settings_change_email_verify_current_email_button_negative")

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                // Both buttons are disabled before going back, so a second tap cannot start
                // another action.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

                SupercellId.clearPendingEmailChange()
                mainActivity?.backAction()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setTextKey("account_settings_change_email_verify_current_email_button_positive")
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

                verifyPin()
            }

        // Sets the starting dimmed state; the listener below keeps it in step with each PIN
        // change. verifyPin still checks isPinComplete on its own.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)

        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pinEditText.isPinComplete)
        }
    }

    /**
     * Whichever dialog was dismissed, both buttons are enabled, which is how the page becomes
     * usable again after an error popup.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    private fun verifyPin() {
        val changeEmailDetails = changeEmailDetails
        val currentEmailState = changeEmailDetails?.currentEmailState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()

        // On both error branches the buttons stay disabled until a dialog dismissal enables them.
        if (currentEmailState == null) {
            mainActivity?.showErrorMessagePopup("generic")
        } else if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
        } else {
            SupercellId.sharedServices
                .accountApi
                .emailChange
                .completePinAuthenticationForCurrentEmail(currentEmailState, pin)
                .subscribeUiWith(
                    this,
                    { _, it ->
                        // Only the current-email token is set; the next page reads the
                        // updated details.
                        this.changeEmailDetails = this.changeEmailDetails?.copy(
                            currentEmailAuthenticationToken = it
                        )

                        // moveToNext runs after the copy, so the next page sees the new token.
                        changeEmailFlowFragment?.moveToNext()
                    },
                    { _, it ->
                        mainActivity?.showErrorMessagePopup(it)
                        // Any other error only shows the popup, which leaves the user on this page
                        // to retry.
                        if (it is ApiError && it.error == "change_email_expired") {
                            SupercellId.clearPendingEmailChange()
                            mainActivity?.backAction()
                        }
                    }
                )
        }
    }
}
