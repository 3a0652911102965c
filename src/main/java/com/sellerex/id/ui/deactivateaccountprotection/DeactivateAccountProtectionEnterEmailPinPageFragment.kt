/*
 * Runs the email PIN step of the account protection deactivation flow: it shows which address got
 * the PIN, takes the PIN and sends it to the server for checking. The flow's shared details supply
 * the email and email state, and on success the result is written back to them before the flow
 * moves on. Tapping either button disables both. Only dialogDismissed enables them again, which
 * works because the listener is registered in onViewCreated and removed in onDestroyView.
 * Cancelling, or a server error saying the deactivation has expired, clears the pending
 * deactivation and goes back.
 */
package com.sellerex.id.ui.deactivateaccountprotection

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

internal class DeactivateAccountProtectionEnterEmailPinPageFragment : DeactivateAccountProtectionFlowPageFragment(),
    DialogDismissListener {
    override val headProgress: Int = 6

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deactivate_account_protection_enter_email_pin_page, container, false)

    /**
     * The subtitle is rebuilt each time this tab is about to show, since the details may have
     * changed, and the PIN is cleared so an earlier entry is not reused.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        requireView().findViewById<PinEntryView?>(R.id.pinEditText)?.pin = ""
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step 1")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        with(requireView()) {
            findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
                // Both buttons are disabled at once so a second tap cannot start a second action
                // while the first is running.
                findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

                SupercellId.clearPendingAccountProtectionDeactivate()
                mainActivity?.backAction()
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
                findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
                verifyPin()
            }

            // Dimming does not disable the button. An incomplete PIN can still be submitted, and
            // verifyPin rejects it with the "invalid_pin" popup. The listener keeps the dimmed
            // state in step with each edit.
            findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)
            findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
                findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pinEditText.isPinComplete)
            }
        }
    }

    private fun updateSubtitleTextView() {
        // With no details or no email, the subtitle is left as it was, without any error.
        val details = details ?: return
        val email = details.email ?: return
        // The formatted email, coloured black, fills the "email address" placeholder of the
        // localized description.
        requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey(
            "disable_account_protection_enter_email_pin_description",
            "email address" to SpannableStringBuilder().appendText(
                EmailUtil.toLineBreakHintsFormattedEmail(email),
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        )
    }

    private fun verifyPin() {
        val emailState = details?.emailState
        val pinEntryView = requireView().findViewById<PinEntryView>(R.id.pinEditText)
        val verifyPin = pinEntryView.text.toString()
        // These early returns leave both buttons disabled. They are enabled again only when some
        // dialog is dismissed.
        if (emailState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }
        if (!pinEntryView.isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        val service = SupercellId.sharedServices

        service.accountApi.deactivateAccountProtection.completePinAuthenticationForEmail(
            emailState, verifyPin
        ).subscribeUiWith(this, { _, it ->
            // The returned token is stored so the confirm page can send it.
            details = details?.copy(emailAuthenticationToken = it)
            flowFragment?.moveToNext()
        }, { _, it ->
            mainActivity?.showErrorMessagePopup(it)
            // An expired deactivation cannot be finished here, so besides the popup the pending
            // request is cleared and the flow is left. Any other error keeps the user on this
            // page.
            if (it is ApiError && it.error == "disable_account_protection_expired") {
                SupercellId.clearPendingAccountProtectionDeactivate()
                mainActivity?.backAction()
            }
        })
    }

    /**
     * This runs for any dialog dismissed while registered, not just the error popups from this
     * page.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Posting puts the clipboard check in the view's message queue, so it runs after onResume
        // has returned rather than during it.
        requireView().findViewById<PinEntryView?>(R.id.pinEditText)?.let { pinEditText ->
            pinEditText.post(pinEditText::testClipboardForPin)
        }
    }
}
