/*
 * Runs the pin step of a login flow, where the user enters a pin for the email address already
 * held by the flow. The fragment registers as a dialog dismiss listener when its view is created
 * and unregisters when the view is destroyed, so closing any dialog re-enables both buttons.
 * Pressing OK disables both buttons and sends email, pin and forcedLogin to loginValidate. Success
 * stores the result, clears the pending login and advances the flow; failure shows an error popup.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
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

internal class LoginEnterPinPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    /**
     * An incomplete pin is rejected locally with the invalid_pin popup and no request is sent.
     * Otherwise subscribeUiWith delivers the response to the success lambda or the error lambda.
     */
    private fun loginValidate() {
        val email = email
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }
        SupercellId.sharedServices.ingameAccountApi.loginValidate(email, pin, forcedLogin).subscribeUiWith(this, { _, it ->
            this.pin = pin
            bound = it.isBound
            system = it.system
            // The pending login is cleared only after the server accepts the pin, so a failed
            // attempt leaves it in place.
            SupercellId.clearPendingLogin()
            val loginFlowFragment = loginFlowFragment
            // The flow advances only if this page is still attached to a flow fragment; otherwise
            // the result is stored but nothing moves.
            if (loginFlowFragment != null) {
                loginFlowFragment.moveToNext()
            }
        }, { _, it ->
            mainActivity?.showErrorMessagePopup(it)
        })
    }

    private fun updateSubtitleTextView() {
        val email = email
        if (email != null) {
            val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
            if (subtitleTextView != null) {
                // The email is reformatted with line break hints and coloured with text_green, and
                // the span covers only the appended email text.
                val hintFormattedEmail = SpannableStringBuilder().appendText(EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), 33)
                // The coloured email fills the "email address" placeholder of the localized
                // description.
                subtitleTextView.setTextKey("log_in_pin_description", "email address" to hintFormattedEmail)
            }
        }
    }

    /**
     * Undoes the button disabling done by either click handler, so the user can act again once a
     * dialog closes.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_pin_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        val pinEditText = requireView().findViewById<PinEntryView>(R.id.pinEditText)
        if (pinEditText != null) {
            // Posting defers the clipboard check to the view's message queue, so it runs after
            // onResume returns.
            pinEditText.post { pinEditText.testClipboardForPin() }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 2")
    }

    /**
     * The email is read again each time this tab is about to show, and any previously typed pin is
     * cleared.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        val pinEditText = requireView().findViewById<PinEntryView>(R.id.pinEditText)
        if (pinEditText != null) {
            pinEditText.pin = ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.registerDialogDismissListener(this)
        updateSubtitleTextView()
        // Cancel disables both buttons, drops the pending login and navigates back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled =
                false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled =
                false
            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled =
                false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled =
                false
            loginValidate()
        }
        val okButton = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
        // The initial dimming follows the current pin, which covers a pin that is already complete
        // when the view is created.
        val dimmed = !requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete
        okButton.setDimmed(dimmed)

        // Keep the OK button dimmed until a complete pin has been entered
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!pinEditText.isPinComplete)
        }
    }
}
