package com.sellerex.id.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith

import kotlinx.android.synthetic.main.fragment_login_enter_email_page.*

class LoginEnterEmailPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    private var emailIsValid = false
    private var localEmail = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, container, false)
    }

    private fun login() {
        if (localEmail.isEmpty()) {
            getMainActivity(this)?.showErrorMessagePopup("missing_required_data")
            return
        }

        // Emptiness is checked first so an empty field reports missing data rather than an invalid
        // address.
        if (!emailIsValid) {
            getMainActivity(this)?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // Capture the submitted value so edits made during the request don't change what the
        // success handler stores.
        val email = localEmail
        val remember = rememberCheckBox.isChecked

        SupercellId.sharedServices.ingameAccountApi.login(email, remember, forcedLogin).subscribeUiWith(
            this,
            {
                SupercellId.setPendingLoginWithEmail(email, remember)
                SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")
                this.email = email
                this.remember = remember
                loginFlowFragment?.moveToNext()
            },
            {
                getMainActivity(this)?.showErrorMessagePopup(it)
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so a destroyed view gets no dismiss
        // callbacks.
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    // Buttons disabled by an OK or Cancel tap are re-enabled here, so closing an error popup after
    // a failed login lets the user try again.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity(this)?.registerDialogDismissListener(this)

        // Validate explicitly because the text watcher is attached afterwards, so this setText
        // does not trigger it.
        emailEditText.setText(email)
        validateEmail()
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        emailEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                loginEnterEmailScrollView.smoothScrollTo(v)
            } else {
                // Deferred so the focus change finishes before the keyboard check runs.
                v.post {
                    loginFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }

        rememberCheckBoxRow.setOnClickListener {
            rememberCheckBox.toggle()
        }

        rememberInfoButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Log In Progress Step 1", "click", "Remember me info")
            getMainActivity(this)?.showRememberMeInfoDialogPopup(it)
        }

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity(this)?.backAction()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            login()
        }
    }

    private fun validateEmail() {
        // Returns early when the synthetic view is absent, since the fields below need the layout.
        if (emailEditText == null) {
            return
        }

        localEmail = emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)


        // Animate only when the checkmark goes from hidden to valid, so it pops once instead of on
        // every keystroke while the address stays valid.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            with(validImageView) {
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

        validImageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE

        okButton.setDimmed(!emailIsValid)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Log In Progress Step 1")
        if (remember && !rememberCheckBox.isChecked) {
            // Check the remembered box with a short delay so the change is visible
            rememberCheckBox.postDelayed({
                // Null-safe because the view may be gone when the 500 ms delay ends.
                rememberCheckBox?.setChecked(true, true, false)
            }, 500)
        }
    }
}
