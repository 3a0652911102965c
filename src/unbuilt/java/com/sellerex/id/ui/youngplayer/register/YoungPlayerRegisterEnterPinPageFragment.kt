package com.sellerex.id.ui.youngplayer.register

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_pin_page.*

class YoungPlayerRegisterEnterPinPageFragment : YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_young_player_register_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity(this)?.registerDialogDismissListener(this)

        // The subtitle depends on the email, so it is rebuilt here and again each time the tab is
        // about to show.
        updateSubtitleTextView()
        cancelButton.setOnClickListener {
            // Both buttons stay disabled until dialogDismissed re-enables them, which blocks
            // repeated taps.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingRegistration()
            getMainActivity(this)?.backAction()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            createConfirm()
        }

        // The button is only dimmed, not disabled, so an incomplete PIN still reaches
        // createConfirm, which shows "invalid_pin".
        okButton.setDimmed(!pinEditText.isPinComplete)
        pinEditText.setOnPinChangedListener { editText, _ ->
            okButton.setDimmed(!editText.isPinComplete)
        }

        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true
        privacyTextView.setTextKey("young_player_register_pin_privacy_text") { textView, value ->
            textView.isVisible = value.isNotEmpty()
            // "game" becomes the localized game name; any other expression becomes link text
            // pointing to the privacy URL.
            replaceExpressions(value) { expression, spannableStringBuilder ->
                when (expression) {
                    "game" ->
                        spannableStringBuilder.append(SupercellId.sharedServices.configuration.instantGameLocalizedName)
                    else ->
                        spannableStringBuilder.appendText(expression, URLSpan(SupercellId.sharedServices.localAssets.instantString("young_player_register_pin_privacy_url")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so no dismiss callback reaches this
        // fragment's buttons after its view is gone.
        getMainActivity(this)?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the check until the view's queue runs; the safe call skips it when there
        // is no view.
        pinEditText?.apply { post { testClipboardForPin() } }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        // Each visit starts with an empty PIN.
        pinEditText?.setPin("")
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    private fun createConfirm() {
        val email = this.email
        val pin = pinEditText.text.toString()

        // This guard is needed because okButton stays clickable while dimmed.
        if (!pinEditText.isPinComplete) {
            getMainActivity(this)?.apply { showErrorMessagePopup("invalid_pin") }
            return
        }

        // On success, the returned bindToken and scid go straight to bindAccount. On failure the
        // error popup's dismissal re-enables the buttons.
        subscribeUiWith(SupercellId.sharedServices.ingameAccountApi.createConfirm(email, pin), this, { data ->
            bindAccount(data.bindToken, data.scid)
        }, { throwable -> getMainActivity(this)?.showErrorMessagePopup(throwable) })
    }

    fun bindAccount(bindToken: String, scid: String) {
        subscribeUiWith(SupercellId.bindAccount(bindToken, scid, email, true), this, {
            // The pending registration is cleared only after the bind succeeds, and the shared
            // services are refreshed before moving to the next step.
            SupercellId.clearPendingRegistration()
            SupercellId.updateSharedServices()

            SupercellId.sharedServices.validatedGameAccountNickname

            registerFlowFragment?.moveToNext()
        }, { throwable -> getMainActivity(this)?.showErrorMessagePopup(throwable) })
    }

    private fun updateSubtitleTextView() {
        val email = email ?: return
        val textView = subtitleTextView ?: return
        textView.setTextKey("young_player_register_pin_description_v2", arrayOf(
                "email address" to SpannableStringBuilder().appendText(
                        EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        ))
    }
}
