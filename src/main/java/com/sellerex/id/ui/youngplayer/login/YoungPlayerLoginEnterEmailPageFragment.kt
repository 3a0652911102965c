/*
 * Email-entry page of the young-player login flow. Each text change trims the field into
 * localEmail, rechecks it with EmailUtil, and updates the animated checkmark and the OK button's
 * dimming. OK and Cancel both disable the two buttons before acting. OK shows a popup for an empty
 * or invalid address, or else calls loginYoungPlayer, sending success to
 * RememberMeSelectionHandler and failure to LoginErrorHandler. The buttons come back only through
 * dialogDismissed, which works while the listener registered in onViewCreated is still registered;
 * onDestroyView removes it.
 */
package com.sellerex.id.ui.youngplayer.login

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
import com.sellerex.id.ui.login.showRememberMeInfoDialogPopup
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton


internal class YoungPlayerLoginEnterEmailPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {

    /**
     * Trimmed text of the email field as of the last validateEmail call; login reads this, not the
     * field itself.
     */
    private var localEmail = ""
    /**
     * EmailUtil's verdict on localEmail; drives the checkmark, the OK dimming and the checks in
     * login.
     */
    private var emailIsValid = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_young_player_login_enter_email_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets dialogDismissed re-enable the buttons once a dialog closes.
        mainActivity?.registerDialogDismissListener(this)

        // Seeds the field from the shared email value and validates at once, so the checkmark and
        // OK state are right before any typing.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        validateEmail()

        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher{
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

        requireView().findViewById<EditText>(R.id.emailEditText).onFocusChangeListener = object : View.OnFocusChangeListener{

            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    requireView().findViewById<ScrollView>(R.id.loginEnterEmailScrollView).smoothScrollTo(v)
                } else {
                    // Posting runs the hide after the current focus change is handled;
                    // EditTextFilter matches only EditText views.
                    v.post {
                        loginFlowFragment?.hideKeyboardUnless(EditTextFilter)
                    }
                }
            }
        }

        // The whole row toggles the checkbox, not just the box.
        requireView().findViewById<View>(R.id.rememberCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle()
        }

        requireView().findViewById<View>(R.id.rememberInfoButton).setOnClickListener { v ->
            SupercellId.sharedServices.analytics.trackEvent("Young Player Log In Progress Step 1", "click", "Remember me info")
            mainActivity?.showRememberMeInfoDialogPopup(v)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Disabling both buttons first stops repeated taps from starting a second back or
            // login action.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Buttons are disabled before login(), so after an empty-address or invalid-address
            // popup they stay disabled until dialogDismissed runs.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    private fun login() {
        // Emptiness is checked before validity, so "   " trims to "" and gets
        // missing_required_data rather than invalid_email_address.
        if (localEmail.isEmpty()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
        } else if (!emailIsValid) {
            mainActivity?.showErrorMessagePopup("invalid_email_address")
        } else {
            // Email and checkbox state are captured now and handed to the success handler, so
            // later edits don't change what it records.
            val emailAddress = localEmail
            val remember = requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked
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
        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        // The pop-in plays only on the change from hidden to valid; an already visible checkmark
        // just stays. It grows from scale 0 to 1 over 300 ms with an overshoot curve.
        val displayCheckBox = requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailIsValid
        if (displayCheckBox) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0F
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0F
            requireView().findViewById<ImageView>(R.id.validImageView)
                    .animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
        }

        // Set after the check above, which needed the previous visibility.
        requireView().findViewById<ImageView>(R.id.validImageView).visibility = if (emailIsValid) View.VISIBLE else View.GONE
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailIsValid)
    }

    /**
     * Called for each dismissed dialog while registered; this is how OK and Cancel recover after a
     * popup.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 1")

        // If the shared remember flag is set but the box is unchecked, checks it after 500 ms;
        // view?. skips this if the view is gone by then.
        if (remember && !requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked) {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).postDelayed({
                view?.findViewById<Checkbox>(R.id.rememberCheckBox)?.setChecked(true, true, false)
            }, 500)
        }
    }

}
