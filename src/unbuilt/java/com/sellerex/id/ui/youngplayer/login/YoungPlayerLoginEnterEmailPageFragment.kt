package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.login.showRememberMeInfoDialogPopup
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith

import kotlinx.android.synthetic.main.fragment_young_player_login_enter_email_page.*

internal class YoungPlayerLoginEnterEmailPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {

    private var localEmail = ""
    private var emailIsValid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_young_player_login_enter_email_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered so that dismissing any dialog, including a login error popup, re-enables the
        // OK and Cancel buttons through dialogDismissed. It is paired with the unregister in
        // onDestroyView.
        getMainActivity()?.registerDialogDismissListener(this)

        // The text is set before the watcher is attached, so validateEmail is called once by hand
        // to set the initial checkmark and OK button state.
        emailEditText.setText(email)
        validateEmail()

        emailEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Empty
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Empty
            }

        })

        emailEditText.onFocusChangeListener = object : View.OnFocusChangeListener{

            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    loginEnterEmailScrollView.smoothScrollTo(v)
                } else {
                    // Posted so the check runs after the focus change has finished.
                    v.post {
                        loginFlowFragment?.hideKeyboardUnless(EditTextFilter)
                    }
                }
            }
        }

        rememberCheckBoxRow.setOnClickListener {
            rememberCheckBox.toggle()
        }

        rememberInfoButton.setOnClickListener { v ->
            SupercellId.sharedServices.analytics.trackEvent("Young Player Log In Progress Step 1", "click", "Remember me info")
            getMainActivity()?.showRememberMeInfoDialogPopup(v)
        }

        cancelButton.setOnClickListener {
            // Both buttons are disabled to block repeated taps while leaving the page.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        okButton.setOnClickListener {
            // Only a dialog dismissal turns these back on. That includes the popups for empty or
            // invalid input.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    private fun login() {
        // Empty input is checked first, so it reports missing data rather than an invalid address.
        if (localEmail.isEmpty()) {
            getMainActivity()?.showErrorMessagePopup("missing_required_data")
        } else if (!emailIsValid) {
            getMainActivity()?.showErrorMessagePopup("invalid_email_address")
        } else {
            // The email and checkbox state are captured here, so the result handler uses the
            // values from the moment of submitting.
            val emailAddress = localEmail
            val remember = rememberCheckBox.isChecked
            SupercellId.sharedServices
                    .ingameAccountApi
                    .loginYoungPlayer(emailAddress, remember, forcedLogin)
                    .subscribeUiWith(
                            this,
                            RememberMeSelectionHandler(emailAddress, remember),
                            LoginErrorHandler
                    )
        }
    }

    private fun validateEmail() {
        // The input is trimmed, so whitespace-only input counts as empty.
        localEmail = emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        val displayCheckBox = validImageView.visibility == View.GONE && emailIsValid
        if (displayCheckBox) {
            validImageView.scaleX = 0F
            validImageView.scaleY = 0F
            validImageView
                    .animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE
        // The button is dimmed rather than disabled, so tapping it still shows an error popup.
        okButton.setDimmed(!emailIsValid)
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 1")

        // This only ever checks the box and never clears it. The view may be gone after 500 ms,
        // hence the null-safe call.
        if (remember && !rememberCheckBox.isChecked) {
            rememberCheckBox.postDelayed({
                rememberCheckBox?.setChecked(true, true, false)
            }, 500)
        }
    }

}
