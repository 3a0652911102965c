/*
 * A page of the young-player registration flow that collects an email address typed twice, checks
 * it as the user types, and submits it to create the account. Each edit in either field runs
 * validateEmail, which recomputes localEmail, emailIsValid and emailsMatch, shows the checkmarks
 * and dims or undims the OK button. create later reads those fields rather than the views.
 * Pressing OK or Cancel disables both buttons, and only dialogDismissed turns them back on; the
 * fragment receives that call because it registers as a dialog dismiss listener in onViewCreated
 * and unregisters in onDestroyView.
 */
package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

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
import com.sellerex.id.view.WidthAdjustingMultilineButton


class YoungPlayerRegisterEnterEmailPageFragment: YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    /**
     * Trimmed text of the first field as of the last validateEmail call; create submits this
     * value, and it stays empty until the first validation.
     */
    private var localEmail: String = ""
    /**
     * Both flags are set by validateEmail and read by create, so they always describe the text as
     * it was at the last edit.
     */
    private var emailIsValid: Boolean = false
    private var emailsMatch: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the registration in onViewCreated, so dialogDismissed, which calls
        // requireView, is not called once the view is gone.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        requireView().findViewById<TextView>(R.id.titleTextView).setTextKeyBoldReplacements("young_player_register_email_heading_v2")

        // Prefills the field from the inherited email value and validates once, so the checkmarks
        // and the OK button match the prefilled text before any typing.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        validateEmail()

        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@YoungPlayerRegisterEnterEmailPageFragment.validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val scrollView = requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                scrollView.smoothScrollTo(view)
            } else {
                // Deferred with post so the keyboard check runs after the focus change has
                // finished rather than during it.
                view.post { registerFlowFragment?.hideKeyboardUnless { it is EditText } }
            }
        }

        requireView().findViewById<EditText>(R.id.confirmEditText).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val scrollView = requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView)
                scrollView.smoothScrollTo(view)
            } else {
                view.post {
                    registerFlowFragment?.hideKeyboardUnless { it is EditText }
                }
            }
        }
        requireView().findViewById<EditText>(R.id.confirmEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                this@YoungPlayerRegisterEnterEmailPageFragment.validateEmail()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled first, so a second tap cannot run clearPendingRegistration
            // or backAction again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingRegistration()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Both buttons stay disabled until dialogDismissed runs, so a double tap cannot send
            // two create requests. When create shows an error popup, closing it brings the buttons
            // back.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            create()
        }

        requireView().findViewById<TextView>(R.id.termsTextView).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.termsTextView).linksClickable = true
        // The callback hides the text view when the value it receives is empty.
        requireView().findViewById<TextView>(R.id.termsTextView).setTextKeyURLSpan("young_player_register_terms_text_v2", "young_player_register_terms_url") { textView, value -> textView.isVisible = value.isNotEmpty() }

        requireView().findViewById<TextView>(R.id.privacyTextView).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.privacyTextView).linksClickable = true
        requireView().findViewById<TextView>(R.id.privacyTextView).setTextKeyURLSpan("young_player_register_privacy_text_v2", "young_player_register_privacy_url") { textView, value -> textView.isVisible = value.isNotEmpty() }

        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setTextKey("young_player_register_trusted_adult_info_v2") { textView, value -> textView.isVisible = value.isNotEmpty(); value }
        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).paint.isUnderlineText = true

        requireView().findViewById<TextView>(R.id.trustedAdultInfoTextView).setOnClickListener {
            // Plays the button sound, then opens a popup built from the three text keys.
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            mainActivity?.showMessagePopup("trusted_adult_info_heading", "trusted_adult_info_description", "trusted_adult_info_btn")
        }
    }

    override fun onTabSelected() {
        // Reports the view to analytics each time this page's tab is selected.
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    private fun validateEmail() {
        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)
        // The pop-in only plays when the checkmark goes from hidden to valid: scale is reset to 0
        // and animated to 1 over 300 ms, so later keystrokes that keep the address valid do not
        // replay it.
        if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailIsValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(bezierOvershootCheckmark).start()
        }

        requireView().findViewById<ImageView>(R.id.validImageView).isVisible = emailIsValid

        emailsMatch = requireView().findViewById<EditText>(R.id.confirmEditText).text.toString().trim() == localEmail
        // The second checkmark needs both a valid address and a match, so a matching but invalid
        // pair like "abc"/"abc" shows no checkmark.
        if (requireView().findViewById<ImageView>(R.id.confirmValidImageView).visibility == View.GONE && emailIsValid && emailsMatch) {
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).scaleY = 0f
            requireView().findViewById<ImageView>(R.id.confirmValidImageView).animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(bezierOvershootCheckmark).start()
        }

        requireView().findViewById<ImageView>(R.id.confirmValidImageView).isVisible = (emailIsValid && emailsMatch)

        // Only the dimmed look changes here; isEnabled is left to the click handlers, and create
        // repeats the checks to show a popup naming the problem.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailIsValid || !emailsMatch)
    }

    private fun create() {
        // The order of the checks picks the message. An empty field is reported first, then a
        // mismatch, then an invalid address. For example, "abc" in both fields is non-empty and
        // matching, so it yields invalid_email_address.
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

        // Copied into a local so the address sent to createYoungPlayer and the one given to
        // OnEmailCreated are the same, even if typing changes the field before the result arrives.
        val localEmail = this.localEmail
        SupercellId.sharedServices.ingameAccountApi.createYoungPlayer(localEmail).subscribeUiWith(
                this,
                OnEmailCreated(localEmail),
                OnCreateError
        )
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Runs for any dismissed dialog, which lets the user retry after an error popup closes.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
