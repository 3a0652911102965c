/*
 * Collects an email address on the first login page, checks it as the user types and starts the
 * login request. Every text change runs validateEmail, which caches the trimmed address and its
 * validity in two fields that login() reads instead of the live text. Tapping OK or Cancel
 * disables both buttons, and only dialogDismissed turns them back on. The fragment receives that
 * callback because it registers as a dialog-dismiss listener in onViewCreated and unregisters in
 * onDestroyView. On success the email and remember choice are kept on the page and the flow moves
 * to the next page.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView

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
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton


internal class LoginEnterEmailPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    /**
     * Set only by validateEmail, and login() relies on it without checking the text again.
     */
    private var emailIsValid = false
    /**
     * Trimmed field text, refreshed on each edit, and empty until validateEmail first runs with a
     * view.
     */
    private var localEmail = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, container, false)
    }

    private fun login() {
        // The empty check comes first, so a blank field reports missing_required_data rather than
        // invalid_email_address. Both early returns leave OK and Cancel disabled, and only
        // dialogDismissed enables them again.
        if (localEmail.isEmpty()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailIsValid) {
            mainActivity?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // A local copy, so the success callback records the address that was actually sent even if
        // the field is edited while the request runs.
        val email = localEmail
        val remember = requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked

        // Both callbacks are delivered through subscribeUiWith with this fragment. On success the
        // pending email login is saved before the page advances.
        SupercellId.sharedServices.ingameAccountApi.login(email, remember, forcedLogin).subscribeUiWith(
            this,
            { _, _ ->
                SupercellId.setPendingLoginWithEmail(email, remember)
                SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")
                // Kept on the page so that onViewCreated can fill the field with it when the view
                // is rebuilt.
                this.email = email
                this.remember = remember
                loginFlowFragment?.moveToNext()
            },
            { _, it ->
                mainActivity?.showErrorMessagePopup(it)
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Called for any dialog dismissed while registered, such as the error popups raised from
        // login().
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        // Called directly because the text set above is applied before the watcher exists, so it
        // would not trigger validation.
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
        requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<ScrollView>(R.id.loginEnterEmailScrollView).smoothScrollTo(v)
            } else {
                // Posted so the keyboard check runs after the current focus change has finished.
                v.post {
                    loginFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        // The whole row toggles the box, not just the checkbox itself.
        requireView().findViewById<View>(R.id.rememberCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle()
        }

        requireView().findViewById<View>(R.id.rememberInfoButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1", "click", "Remember me info")
            mainActivity?.showRememberMeInfoDialogPopup(it)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before leaving, so a second tap cannot fire again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            login()
        }
    }

    private fun validateEmail() {
        // Returns quietly when there is no view, for example before it is created or after it is
        // destroyed.
        if (view?.findViewById<EditText>(R.id.emailEditText) == null) {
            return
        }

        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)


        // Visibility is read before the line below changes it. The pop-in runs only when the icon
        // goes from hidden to valid, so typing more into a valid address does not replay it.
        if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailIsValid) {
            with(requireView().findViewById<ImageView>(R.id.validImageView)) {
                scaleX = 0.0f
                scaleY = 0.0f
                animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
            }
        }

        requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (emailIsValid) View.VISIBLE else View.GONE

        // Only dimmed, not disabled, so tapping OK still reaches login(), which shows the matching
        // error.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailIsValid)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1")
        // Restores the tick when the page is shown again with remember set from an earlier pass.
        if (remember && !requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked) {
            // Check the remembered box with a short delay so the change is visible
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).postDelayed({
                // Uses view? because the view may be gone by the time the 500 ms delay ends.
                view?.findViewById<Checkbox>(R.id.rememberCheckBox)?.setChecked(true, true, false)
            }, 500)
        }
    }
}
