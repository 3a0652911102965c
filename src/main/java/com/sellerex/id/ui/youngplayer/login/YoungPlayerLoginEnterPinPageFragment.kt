/*
 * A page of the young-player login flow where the user types a PIN for the flow's email and
 * submits it. The OK and Cancel buttons are disabled on tap. They come back only through
 * dialogDismissed, which works because the page registers as a dialog-dismiss listener in
 * onViewCreated and unregisters in onDestroyView. A successful validation writes pin, bound and
 * system onto the shared flow page state, clears the pending login and either advances the flow or
 * shows an error popup.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import com.sellerex.id.util.failUi
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.successUi
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class YoungPlayerLoginEnterPinPageFragment : YoungPlayerLoginFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this registration, dialogDismissed would never run and the buttons would stay
        // disabled after an error popup closes.
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        // Both buttons are disabled before leaving, so a second tap cannot fire back navigation
        // again or start a login on the way out.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()

            mainActivity?.backAction()
        }

        // On the success path where the flow advances, the buttons are never re-enabled here. Only
        // a dismissed dialog turns them back on.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            loginValidate()
        }

        // This sets the starting dim state, and the listener below keeps it in step. loginValidate
        // still checks isPinComplete on its own.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEditText, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setDimmed(!pinEditText.isPinComplete)
        }
    }

    override fun onTabSelected() {
        // The analytics view is tracked on selection, not on view creation.
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 2")
    }

    override fun onTabWillBecomeSelected() {
        // The email may have changed since onViewCreated, so the subtitle is rebuilt. The PIN is
        // cleared so an earlier entry is not resubmitted.
        updateSubtitleTextView()
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.apply {
            // post queues the clipboard check on the view's message queue instead of running it
            // inside onResume.
            post {
                testClipboardForPin()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    private fun updateSubtitleTextView() {
        // With a null email the subtitle is left as it was. Otherwise the email, with line-break
        // hints and green coloring, fills the "email address" placeholder.
        email?.let { emailUnwrapped ->
            requireView().findViewById<TextView>(R.id.subtitleTextView)?.let { subtitleTextView ->
                subtitleTextView.setTextKey(
                    "young_player_log_in_pin_description_v2",
                    "email address" to SpannableStringBuilder().appendText(
                        EmailUtil.toLineBreakHintsFormattedEmail(emailUnwrapped),
                        ForegroundColorSpan(
                            (ResourcesCompat.getColor(
                                resources,
                                R.color.text_green,
                                null
                            ))
                        ),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                )
            }
        }
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }

    private fun loginValidate() {
        val emailLocal = email
        // The PIN is read before the completeness check, but it is sent only if that check passes.
        val pinLocal = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()
        // This returns without any request. Both buttons stay disabled until a dialog dismissal
        // calls dialogDismissed.
        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        // Weak reference so the pending request does not keep the fragment alive
        val weakThis = WeakReference(this@YoungPlayerLoginEnterPinPageFragment)

        // The forcedLogin flag from the flow state is passed through unchanged.
        SupercellId.sharedServices.ingameAccountApi.loginValidate(emailLocal, pinLocal, forcedLogin).successUi { response ->
            val thiz = weakThis.get() ?: return@successUi

            // Fields are written through thiz, so the callback never captures the fragment
            // strongly.
            thiz.pin = pinLocal
            thiz.bound = response.isBound
            thiz.system = response.system

            SupercellId.clearPendingLogin()

            // Either condition is enough to advance. For example, bound=false with a game account
            // token present still calls moveToNext, and only bound=false with no token shows
            // binding_not_found.
            if (thiz.bound || SupercellId.sharedServices.configuration.hasGameAccountToken) {
                thiz.loginFlowFragment?.moveToNext()
            } else {
                thiz.mainActivity?.showErrorMessagePopup("binding_not_found")
            }
        }.failUi {
            // If the fragment is already gone, the failure is dropped without a popup.
            weakThis.get()?.mainActivity?.showErrorMessagePopup(it)
        }
    }

}
