/*
 * Runs the PIN step of registration as two chained requests. OK sends the email and entered PIN to
 * createConfirm, ConfirmSuccessHandler passes the result to bindAccount, and BindSuccessHandler
 * moves the flow on, while either error handler shows a popup. A tap on OK or Cancel disables both
 * buttons, so a second tap cannot start another request. Only dialogDismissed turns them back on,
 * which is why the fragment stays registered as a dialog dismiss listener for as long as its view
 * exists. The OK button is dimmed while the PIN is incomplete, and each resume checks the
 * clipboard for a PIN.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class RegisterEnterPinPageFragment : RegisterFlowPageFragment(),DialogDismissListener{

    /**
     * Email and PIN are read at call time. An incomplete PIN never reaches the API and shows the
     * invalid_pin popup instead.
     */
    private fun createConfirm(){
        val email = email
        val pin = pinEditText.text.toString()

        if (pinEditText.isPinComplete) {
            SupercellId.sharedServices.ingameAccountApi.createConfirm(email, pin).subscribeUiWith(
                this,
                ConfirmSuccessHandler,
                ConfirmErrorHandler
            )
        } else {
            mainActivity?.showErrorMessagePopup("invalid_pin")
        }
    }

    /**
     * Called by ConfirmSuccessHandler with the token and scid from the confirm response. The
     * current email and a true flag go along, and results go to BindSuccessHandler or
     * BindErrorHandler.
     */
    fun bindAccount(bindToken: String, scid: String){
        SupercellId.bindAccount(bindToken, scid, email, true).subscribeUiWith(
            this,
            BindSuccessHandler,
            BindErrorHandler
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_pin_page, container, false)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }

    /**
     * Re-reads the email so the subtitle matches what the flow holds now, and clears any PIN left
     * from an earlier visit so each arrival starts empty.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""
    }

    /**
     * The clipboard check is posted to the PIN view's message queue rather than run inside
     * onResume. If the layout has no PIN field, the check is skipped.
     */
    override fun onResume() {
        super.onResume()
        val pinEditText = requireView().findViewById<PinEntryView>(R.id.pinEditText) ?: return
        ClipboardPinTester(pinEditText).also {
            pinEditText.post(it::testClipboard)
        }
    }

    /**
     * Registration here pairs with the unregister in onDestroyView, so dialogDismissed, which
     * calls requireView, is only wired up while a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity?.registerDialogDismissListener(this)
        updateSubtitleTextView()
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).apply {
            setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled= false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled= false
                SupercellId.clearPendingRegistration()
                mainActivity?.backAction()
            }
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled= false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled= false
                createConfirm()
            }
        }
        // Sets the dim state for whatever PIN is already present, then keeps it in step with each
        // PIN change.
        okButton.setDimmed(!pinEditText.isPinComplete)
        pinEditText.setOnPinChangedListener { editText, _ ->
            okButton.setDimmed(!editText.isPinComplete)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    /**
     * It ignores which dialog closed, so any dismissal re-enables both buttons, including after
     * the invalid_pin popup.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment){
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled= true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled= true
    }

    /**
     * With no email the subtitle is left untouched. Otherwise the email, reformatted with line
     * break hints and colored text_green, is passed as the "email address" value for
     * register_pin_description.
     */
    private fun updateSubtitleTextView() {
        val email = email ?: return
        requireView().findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("register_pin_description",
            "email address" to SpannableStringBuilder().appendText(
                EmailUtil.toLineBreakHintsFormattedEmail(email),
                ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.text_green, null)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        )
    }

    /**
     * Looked up on every access rather than cached, so these throw via requireView once the view
     * is gone instead of holding a stale reference.
     */
    private val okButton: WidthAdjustingMultilineButton get() = requireView().findViewById(R.id.okButton)
    private val pinEditText: PinEntryView get() = requireView().findViewById(R.id.pinEditText)
}
