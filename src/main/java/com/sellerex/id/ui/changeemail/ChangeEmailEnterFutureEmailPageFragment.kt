/*
 * Provides the change-email flow page where the user enters the new address. The field is
 * prefilled from changeEmailDetails.futureEmail and re-checked after every edit, and the results
 * are cached in localEmail and emailIsValid. Those values drive a checkmark and the dimming of the
 * positive button. Proceeding starts PIN authentication for the entered email, saves the email and
 * the returned state into changeEmailDetails, and moves the flow forward. Between onViewCreated
 * and onDestroyView the page listens for dialog dismissals so it can re-enable both buttons.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ChangeEmailEnterFutureEmailPageFragment: ChangeEmailFlowPageFragment(), DialogDismissListener {
    override val headProgress = 1
    /**
     * Trimmed field text and its validity are cached by validateEmail; proceed reads these fields
     * instead of the EditText.
     */
    private var localEmail = ""
    private var emailIsValid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_enter_future_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView, because dialogDismissed calls requireView,
        // which throws once the view is gone.
        mainActivity?.registerDialogDismissListener(this)
        val emailEditText = requireView().findViewById<TextView>(R.id.emailEditText)
        emailEditText.text = changeEmailDetails?.futureEmail
        // Runs once for the prefilled text so the checkmark and dimming are correct before the
        // first edit. The watcher is added afterwards, so this assignment does not trigger it.
        validateEmail()
        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // On focus the scroll view brings the field into sight. On blur the keyboard check is
        // posted so it runs after the focus change completes; the keyboard stays when the
        // predicate sees an EditText.
        requireView().findViewById<EditText>(R.id.emailEditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val editTextScrollView = requireView().findViewById<ScrollView>(R.id.scroll_view)
                editTextScrollView.smoothScrollTo(v)
            } else {
                v.post {
                    changeEmailFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        // Both buttons are disabled against double taps, then the pending email change is cleared
        // and the flow goes back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingEmailChange()
            mainActivity?.backAction()
        }

        // proceed never re-enables the buttons itself. Only dialogDismissed does, for example
        // after an error popup closes.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            proceed()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 3")
    }

    /**
     * Fires for any dialog the main activity reports, not only dialogs opened by this page.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    /**
     * The empty check comes first, so a field holding only spaces trims to "" and reports
     * missing_required_data instead of invalid_email_address.
     */
    private fun proceed() {
        var errorMessage: String? = null

        if (localEmail.isEmpty()) {
            errorMessage = "missing_required_data"
        } else if (!emailIsValid) {
            errorMessage = "invalid_email_address"
        }

        if (errorMessage != null) {
            mainActivity?.showErrorMessagePopup(errorMessage)
        } else {
            // Captured so the success callback stores the address that was actually sent, even if
            // the field is edited during the request.
            val email = localEmail

            SupercellId.sharedServices.accountApi.emailChange
                .startPinAuthenticationForFutureEmail(email)
                .subscribeUiWith(this, { _, it ->
                    changeEmailDetails = changeEmailDetails?.copy(
                        futureEmail = email,
                        futureEmailState = it
                    )
                    // Called after changeEmailDetails is updated so the next page sees the new
                    // future email and state. If changeEmailDetails was null, it stays null.
                    changeEmailFlowFragment?.moveToNext()
                }, { _, it ->
                    mainActivity?.showErrorMessagePopup(it)
                })
        }
    }

    private fun validateEmail() {
        // findViewById returns null when the id is absent, and this guard covers that case;
        // requireView still throws if there is no view at all.
        if (requireView().findViewById<EditText>(R.id.emailEditText) == null) return

        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        val validImageView = requireView().findViewById<ImageView>(R.id.validImageView)
        if (validImageView.visibility == View.GONE && emailIsValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0.0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0.0f
            requireView().findViewById<ImageView>(R.id.validImageView).animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }
        validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        // proceed checks localEmail and emailIsValid itself before sending any request, regardless
        // of this dimming.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!emailIsValid)
    }
}
