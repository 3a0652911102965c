/*
 * Runs the PIN step of a young-player registration flow. The user types a PIN, and confirming
 * sends the flow's email and that PIN to a confirm call. The bind token and id it returns are then
 * used to bind the account before the flow moves on. Tapping either button turns both off, and
 * they come back on only when a dialog is dismissed, through the listener kept from onViewCreated
 * to onDestroyView. The OK button is dimmed until the PIN is complete, and the subtitle and
 * privacy texts are filled from localized keys.
 */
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
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

class YoungPlayerRegisterEnterPinPageFragment : YoungPlayerRegisterFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_young_player_register_enter_pin_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This listener is the only path in this class that turns the buttons back on after a tap,
        // so it must be registered before either button can be pressed.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are turned off so a second tap cannot start another action while going
            // back.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingRegistration()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            createConfirm()
        }

        // This sets the starting dim state from the current PIN, and the listener below keeps it
        // in sync; createConfirm still checks completeness itself.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { editText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!editText.isPinComplete)
        }

        // LinkMovementMethod is what makes the URLSpan added below respond to taps.
        requireView().findViewById<TextView>(R.id.privacyTextView).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.privacyTextView).linksClickable = true
        // An empty localized value hides the view. In the text, the expression "game" becomes the
        // game's name, and any other expression keeps its own words as a link to the privacy URL.
        requireView().findViewById<TextView>(R.id.privacyTextView).setTextKey("young_player_register_pin_privacy_text") { textView, value ->
            textView.isVisible = value.isNotEmpty()
            value.replaceExpressions { expression, spannableStringBuilder ->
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
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()
        // post delays the clipboard check until after work already queued on the view, and it is
        // skipped when there is no view.
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.apply { post { testClipboardForPin() } }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    /**
     * The email is read again each time this tab is about to show, and any old PIN is cleared so
     * it cannot be sent again.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    private fun createConfirm() {
        val email = this.email
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()

        // When the PIN is incomplete the method stops here, and both buttons stay off until
        // dialogDismissed runs.
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.apply { showErrorMessagePopup("invalid_pin") }
            return
        }

        // On success, the returned token and id go straight into bindAccount; any failure shows an
        // error popup instead.
        SupercellId.sharedServices.ingameAccountApi.createConfirm(email, pin).subscribeUiWith(this, { _, data ->
            bindAccount(data.bindToken, data.scid)
        }, { _, throwable -> mainActivity?.showErrorMessagePopup(throwable) })
    }

    /**
     * The pending registration is cleared and shared services are refreshed before moving on, so
     * the next page sees the new state.
     */
    fun bindAccount(bindToken: String, scid: String) {
        SupercellId.bindAccount(bindToken, scid, email, true).subscribeUiWith(this, { _, _ ->
            SupercellId.clearPendingRegistration()
            SupercellId.updateSharedServices()

            SupercellId.sharedServices.validatedGameAccountNickname

            registerFlowFragment?.moveToNext()
        }, { _, throwable -> mainActivity?.showErrorMessagePopup(throwable) })
    }

    /**
     * Without an email or a view this does nothing; otherwise the email, with line-break hints and
     * in green, fills the "email address" slot.
     */
    private fun updateSubtitleTextView() {
        val email = email ?: return
        val textView = view?.findViewById<TextView>(R.id.subtitleTextView) ?: return
        textView.setTextKey("young_player_register_pin_description_v2", *arrayOf(
                "email address" to SpannableStringBuilder().appendText(
                        EmailUtil.toLineBreakHintsFormattedEmail(email), ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        ))
    }
}
