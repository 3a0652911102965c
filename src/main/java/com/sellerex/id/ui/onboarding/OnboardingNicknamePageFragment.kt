/*
 * Onboarding page where the user enters a profile nickname, which is checked on every edit and
 * then sent through the profile service before the onboarding flow advances. Each text change runs
 * validateNickname, which stores the trimmed text and its validation error. Those values and the
 * sending flag set the continue button's dimmed and enabled states through refreshContinueButton.
 * A tap runs setNickname, which raises the sending flag; only dialogDismissed lowers it, and the
 * fragment receives that callback while registered, from onViewCreated to onDestroyView.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.hideKeyboard
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

internal class OnboardingNicknamePageFragment : OnboardingFlowPageFragment(), DialogDismissListener {

    /**
     * Trimmed field text, refreshed by validateNickname; it stays empty until the first
     * validation.
     */
    private var localNickname: String = ""
    /**
     * Configured game nickname, recorded when loading initialName fails; submitting exactly this
     * value shows a popup and sends no request.
     */
    private var invalidNickname: String? = null
    /**
     * Validation result for localNickname; when non-null it dims the button, which stays clickable
     * so setNickname can show this error.
     */
    private var nicknameValidationError: ApiError? = null
    /**
     * While true the button is disabled, so repeated taps cannot send another request.
     */
    private var isSending = false

    /**
     * Both button states come from fields, so each setter calls this after changing them.
     */
    private fun refreshContinueButton() {
        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.nickname_continue_button)
            ?.setDimmed(nicknameValidationError != null)
        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.nickname_continue_button)?.isEnabled = !isSending
    }

    private fun setNickname() {
        // Local copy lets the mutable property smart-cast to non-null.
        val nicknameValidationError = nicknameValidationError
        if (nicknameValidationError != null) {
            mainActivity?.showErrorMessagePopup(nicknameValidationError)
            return
        }
        // Runs after validation, e.g. the configured name "Foo" is still in the field unchanged,
        // so only the popup appears.
        if (localNickname == invalidNickname) {
            mainActivity?.showErrorMessagePopup("invalid_ingame_profile_name")
            return
        }
        // Only dialogDismissed clears this, e.g. when the popup shown on failure or on a warning
        // is closed.
        setSending(true)
        SupercellId.sharedServices.profile.setProfile(localNickname)
            .subscribeUiWith(this, success = { _, it ->
                onboardingFlowFragment?.moveToNext()
                it.warnings.firstOrNull()?.let {
                    mainActivity?.showErrorMessagePopup(it)
                }
            }, fail = { _, it ->
                mainActivity?.showErrorMessagePopup(it)
            })
    }

    private fun setNicknameValidationError(nicknameValidationError: ApiError?) {
        this.nicknameValidationError = nicknameValidationError
        refreshContinueButton()
    }

    private fun setSending(isSending: Boolean) {
        this.isSending = isSending
        refreshContinueButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_onboarding_nickname_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        // Appends to any existing filters rather than replacing them; skipped when no maximum is
        // known.
        ProfileUtil.profileNameMaxLength?.let { maxLength ->
            val editText = requireView().findViewById<EditText>(R.id.nickname_edit_text)
            editText.filters += InputFilter.LengthFilter(maxLength)
        }

        // Checks the inflated field's starting text so localNickname and the button states are set
        // before any typing.
        validateNickname()

        requireView().findViewById<WidthAdjustingMultilineButton?>(R.id.nickname_continue_button)?.setOnClickListener {
            setNickname()
        }

        requireView().findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateNickname()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(R.id.nickname_edit_text).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<ScrollView?>(R.id.nickname_scrollview)?.smoothScrollTo(v)
            } else {
                // Hides the keyboard in a posted task instead of inside the focus callback.
                v.post {
                    mainActivity?.let { it.hideKeyboard() }
                }
            }
        }

        // Let the fair play guidelines link open on tap
        requireView().findViewById<TextView?>(R.id.fair_play_text_view)?.movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView?>(R.id.fair_play_text_view)?.linksClickable = true
        // Fill the fair play text with the guidelines link; the fragment is held weakly while the assets load
        val weakSelf = WeakReference(this)
        // The span is built only after both strings arrive; the weak reference and the view lookup
        // skip the update if the fragment or its view is gone.
        SupercellId.sharedServices.localAssets.getString("onboarding_sfp_guidelines_link") { link ->
            SupercellId.sharedServices.localAssets.getString("onboarding_sfp_guidelines_text") { text ->
                weakSelf.get()?.view?.findViewById<TextView?>(R.id.fair_play_text_view)?.let { textView ->
                    textView.text = SpannableString(text).apply {
                        // The whole text, from 0 to its length, becomes one link.
                        setSpan(URLSpan(link), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Matches the registration in onViewCreated.
        mainActivity?.unregisterDialogDismissListener(this)
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Nickname")

        // Does nothing when initialName is null; on success the field is filled only if still
        // empty, so typed text is not overwritten.
        initialName?.subscribeUiWith(this, success = { _, it ->
            if (localNickname.isEmpty()) {
                requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(it)
                validateNickname()
            }
        }, fail = { _, _ ->
            SupercellId.sharedServices.configuration.gameAccountNickname.trim().let {
                if (it.isNotEmpty()) {
                    invalidNickname = it
                    mainActivity?.showErrorMessagePopup("invalid_ingame_profile_name")
                }
            }
        })
    }

    private fun validateNickname() {
        // Trimming means "  Ann " is validated and submitted as "Ann".
        localNickname = requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString().trim()
        setNicknameValidationError(ProfileUtil.validationErrorForProfileName(localNickname))
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dismissal reported by the activity clears the flag, not only dismissals of popups
        // this page opened.
        setSending(false)
    }
}
