/*
 * A flow page where the user enters the PIN sent to their phone while enabling account protection.
 * When the view is created, it registers itself for dialog dismissals, fills the subtitle with the
 * phone number, and wires the two buttons. Both buttons disable themselves when tapped. Negative
 * abandons the pending change and goes back; positive sends the phone state and PIN to the account
 * API. The result goes to PinCompletionAction or PinErrorHandler, and dismissing any dialog
 * re-enables both buttons. Each time the tab is about to be shown, the subtitle and any PIN the
 * flow has received are refreshed.
 */
package com.sellerex.id.ui.enableaccountprotection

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
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionEnterPhonePinPageFragment: EnableAccountProtectionFlowPageFragment(),
    DialogDismissListener {
    override val headProgress = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_phone_pin_page, container, false)
    }

    /**
     * This does nothing if details, its phone or the subtitle view is null. It runs both on view
     * creation and before the tab is shown, so the text follows the latest details.
     */
    private fun updateSubtitleTextView() {
        details?.phone?.let { phoneNumber ->
            requireView().findViewById<TextView?>(R.id.subtitleTextView)?.let { label ->
                label.setTextKey("enable_account_protection_enter_phone_pin_description", "phone number" to getFormattedPhoneNumber(phoneNumber))
            }
        }
    }

    /**
     * The number is wrapped in a black foreground span, so it keeps that colour inside the
     * subtitle text whatever style the label uses.
     */
    private fun getFormattedPhoneNumber(phoneNumber: String): CharSequence {
        // Format phone number
        val formattedNumber = PhoneNumberUtil.formatPhoneNumber(phoneNumber)
        // Construct string of formatted number
        val sb = SpannableStringBuilder()
        sb.appendText(
            formattedNumber,
            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return sb
    }

    fun setPin(pinCode: String) {
        requireView().findViewById<PinEntryView?>(R.id.pinEditText)?.pin = pinCode
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is paired with the unregister in onDestroyView, so that dialogDismissed can restore
        // the buttons that the click handlers below disable.
        mainActivity?.registerDialogDismissListener(this)
        updateSubtitleTextView()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                // Both buttons are disabled before acting, so a second tap cannot start another
                // action. They are enabled again only through dialogDismissed.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false

                SupercellId.clearPendingAccountProtectionModification()
                mainActivity?.backAction()
            }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                verifyPin()
            }
        // The button starts dimmed unless the PIN is already complete, and the listener keeps it
        // in step with every change. Dimming is only visual here, so verifyPin checks completeness
        // again.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(
            !requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete
        )
        requireView().findViewById<PinEntryView>(R.id.pinEditText)
            .setOnPinChangedListener { pinView, _ ->
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .setDimmed(!pinView.isPinComplete)
            }
    }

    override fun onResume() {
        super.onResume()

        // The post defers the clipboard check to a later pass of the UI thread, after onResume has
        // returned.
        requireView().findViewById<PinEntryView?>(R.id.pinEditText)?.let { pinView ->
            pinView.post { pinView.testClipboardForPin() }
        }
    }

    /**
     * On either early return, the buttons stay disabled until a dialog dismissal re-enables them.
     * Otherwise the request result is dispatched with this fragment to PinCompletionAction or
     * PinErrorHandler.
     */
    private fun verifyPin() {
        val phoneState = details?.phoneState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
        if (phoneState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        SupercellId.sharedServices.accountApi.enableAccountProtection
            .completePinAuthenticationForPhone(
                phoneState,
                pin
            ).subscribeUiWith(this, PinCompletionAction, PinErrorHandler)
    }

    /**
     * The dialog argument is ignored, so any dismissed dialog re-enables both buttons.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
            true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
            true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 4")
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // This falls back to an empty string when the flow fragment is not an
        // EnableAccountProtectionFlowFragment or holds no received code.
        val pin = (flowFragment as? EnableAccountProtectionFlowFragment)?.receivedPhonePinCode ?: ""
        setPin(pin)
    }
}
