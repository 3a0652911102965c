/*
 * First page of the register flow, where the user enters an email twice and opts in or out of
 * marketing. Every edit to either field runs validateEmail, which recomputes three fields, shows
 * or animates the two checkmarks, and dims OK. OK calls create(), which checks those fields and
 * then starts account creation; the outcome goes to RegisterEmailConfirmAction or
 * RegisterErrorPopupAction. Both buttons are disabled while a request or dialog is pending, and
 * dialogDismissed enables them again. Terms and privacy texts get their links later, through
 * weakly held callbacks.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

internal class RegisterEnterEmailPageFragment : RegisterFlowPageFragment(), DialogDismissListener {
    /**
     * Trimmed text of the email field, refreshed by each validateEmail call and read by create().
     */
    private var localEmail = ""
    private var emailIsValid = false
    /**
     * True when the trimmed confirm text equals localEmail, including when both are empty.
     */
    private var emailsMatch = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so dialogDismissed is not called for this
        // page after its view is gone.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.registerDialogDismissListener(this)

        // Restores the email kept from an earlier visit, then validates at once so the checkmarks
        // and OK dimming match the restored text before any edit.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(email)
        validateEmail()
        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                validateEmail()
            }
        })

        requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView).smoothScrollTo(v)
            } else {
                // Posted so the keyboard check runs after focus has moved to the next view rather
                // than during the focus change.
                v.post {
                    registerFlowFragment?.hideKeyboardUnless(EmailFieldFilter)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.confirmEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView).smoothScrollTo(v)
            } else {
                v.post {
                    registerFlowFragment?.hideKeyboardUnless(ConfirmFieldFilter)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.confirmEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                validateEmail()
            }
        })

        // Restores the saved marketing choice; the whole row toggles the box, so a tap on its
        // label also counts.
        requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked = acceptMarketing
        requireView().findViewById<LinearLayout>(R.id.acceptMarketingCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).toggle()
        }

        // Both buttons are disabled so a double tap cannot clear the registration or go back
        // twice.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingRegistration()
            mainActivity?.backAction()
        }

        // Both buttons stay disabled until a dialog closes (dialogDismissed) or the flow moves on
        // after success.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            create()
        }

        requireView().findViewById<TextView>(R.id.termsTextView).apply {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }

        requireView().findViewById<TextView>(R.id.privacyTextView).apply {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }

        // Asset loads may finish after the fragment is destroyed; a weak reference lets it be
        // collected meanwhile, and the callbacks skip it.
        val reference = WeakReference(this)
        SupercellId.sharedServices.localAssets.getString("register_terms_url", TermsLinkCallback(reference))
        SupercellId.sharedServices.localAssets.getString("register_privacy_url", PrivacyLinkCallback(reference))
    }

    /**
     * Any dismissed dialog, such as the error popups from create(), enables both buttons again so
     * the user can retry.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    private fun validateEmail() {
        localEmail = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailIsValid = EmailUtil.isValidEmailAddress(localEmail)

        requireView().findViewById<ImageView>(R.id.validImageView).let { imageView ->
            imageView.takeIf { it.visibility == View.GONE && emailIsValid }?.let {
                it.scaleX = 0f
                it.scaleY = 0f
                it.animate()
                    .scaleX(1f).scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
            }

            imageView.visibility = if (emailIsValid) View.VISIBLE else View.GONE
        }

        requireView().findViewById<EditText>(R.id.confirmEditText).let {
            emailsMatch = it.text.toString().trim() == localEmail
        }

        // Shown only when the email is valid and both fields match; it animates on the same
        // hidden-to-shown rule as the first checkmark.
        requireView().findViewById<ImageView>(R.id.confirmValidImageView).let { imageView ->
            imageView.takeIf { it.visibility == View.GONE && emailIsValid && emailsMatch }?.let {
                it.scaleX = 0f
                it.scaleY = 0f
                it.animate()
                    .scaleX(1f).scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(bezierOvershootCheckmark)
                    .start()
            }

            imageView.visibility = if (emailIsValid && emailsMatch) View.VISIBLE else View.GONE
        }

        // OK is dimmed while the email is invalid or the fields differ; create() still runs its
        // own checks and names the specific error.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!emailIsValid || !emailsMatch)
    }

    private fun create() {
        // The order of these checks decides which message appears. An empty email is reported
        // first, then a mismatch, then an invalid address: a valid email with a typo in the
        // confirm field gives the mismatch message.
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

        val email = localEmail
        val withMarketing = requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked
        // The fragment, a success action carrying the email and marketing choice, and the shared
        // error action are given to subscribeUiWith; each action receives this fragment when it
        // runs.
        SupercellId.sharedServices.ingameAccountApi.create(email, withMarketing).subscribeUiWith(
            this,
            RegisterEmailConfirmAction(email, withMarketing),
            RegisterErrorPopupAction
        )
    }
}
