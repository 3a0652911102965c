package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView

import androidx.core.view.isVisible

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.ui.remoteassets.setTextKeyURLSpan
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith

import kotlinx.android.synthetic.main.fragment_young_player_register_enter_email_page.*

class YoungPlayerRegisterEnterEmailPageFragment: YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    private var localEmail: String = ""
    private var emailIsValid: Boolean = false
    private var emailsMatch: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView so a destroyed view never receives dismiss
        // callbacks.
        mainActivity?.registerDialogDismissListener(this)

        titleTextView.setTextKeyBoldReplacements("young_player_register_email_heading_v2")

        // Validated once before the watchers are attached, so checkmarks and the OK button match
        // any email already held by the flow.
        emailEditText.setText(email)
        validateEmail()

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@YoungPlayerRegisterEnterEmailPageFragment.validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        emailEditText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val scrollView = requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                scrollView.smoothScrollTo(view)
            } else {
                // Posted so the check runs after focus has moved; the keyboard stays open when the
                // new focus is another EditText.
                view.post { registerFlowFragment?.hideKeyboardUnless { it is EditText } }
            }
        }

        confirmEditText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val scrollView = requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                scrollView.smoothScrollTo(view)
            } else {
                view.post {
                    registerFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }
        confirmEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@YoungPlayerRegisterEnterEmailPageFragment.validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        cancelButton.setOnClickListener {
            // Both buttons stay disabled until dialogDismissed() re-enables them, which blocks
            // double taps during the request.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingRegistration()
            mainActivity?.backAction()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            create()
        }

        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.isLinksClickable = true
        // The link text is hidden when its remote value is empty.
        termsTextView.setTextKeyURLSpan("young_player_register_terms_text_v2", "young_player_register_terms_url") { textView, value -> textView.isVisible = value.isNotEmpty() }

        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.isLinksClickable = true
        privacyTextView.setTextKeyURLSpan("young_player_register_privacy_text_v2", "young_player_register_privacy_url") { textView, value -> textView.isVisible = value.isNotEmpty() }

        // The lambda returns the value unchanged as the text to show, and hides the view when it
        // is empty.
        trustedAdultInfoTextView.setTextKey("young_player_register_trusted_adult_info_v2") { textView, value -> textView.isVisible = value.isNotEmpty(); value }
        trustedAdultInfoTextView.paint.isUnderlineText = true

        trustedAdultInfoTextView.setOnClickListener {
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            mainActivity?.showMessagePopup("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    private fun validateEmail() {
        localEmail = emailEditText.text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)
        // Checked before isVisible is updated below, so the pop-in runs only when the checkmark
        // goes from hidden to shown, not on every keystroke while it stays valid.
        if (validImageView.visibility == View.GONE && emailIsValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(bezierOvershootCheckmark).start()
        }

        validImageView.isVisible = emailIsValid

        emailsMatch = confirmEditText.text.toString().trim() == localEmail
        if (confirmValidImageView.visibility == View.GONE && emailIsValid && emailsMatch) {
            confirmValidImageView.scaleX = 0f
            confirmValidImageView.scaleY = 0f
            confirmValidImageView.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(bezierOvershootCheckmark).start()
        }

        confirmValidImageView.isVisible = (emailIsValid && emailsMatch)

        // Dimmed, not disabled, so a tap still reaches create() and shows the matching error
        // popup.
        okButton.setDimmed(!emailIsValid || !emailsMatch)
    }

    private fun create() {
        // Order decides the message: an empty address reports missing data, not a mismatch or an
        // invalid address.
        if (localEmail.isEmpty()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!emailsMatch) {
            mainActivity?.showErrorMessagePopup("email_addresses_do_not_match")
            return
        }

        if (!emailIsValid) {
            mainActivity?.showErrorMessagePopup("invalid_email_address")
            return
        }

        // Snapshot the field: validateEmail() overwrites the property on every keystroke, so the
        // callback must store the address actually sent.
        val localEmail = this.localEmail
        SupercellId.sharedServices.ingameAccountApi.createYoungPlayer(localEmail).subscribeUiWith(
                this,
                {
                    // The pending registration is stored only after the server accepts the
                    // address.
                    SupercellId.setPendingRegistrationWithEmail(localEmail, false)

                    email = localEmail
                    registerFlowFragment?.moveToNext()
                },
                {
                    mainActivity?.showErrorMessagePopup(it)
                }
        )
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
