/*
 * Runs the email-PIN step of the enable-account-protection flow. The subtitle shows the email from
 * the shared `details`, and the confirm button stays dimmed until the PIN entry reports a complete
 * PIN. On confirm, the PIN check runs together with the recovery-code request, and the joined
 * result goes to `PinSuccessAction` or `PinErrorAction`. `recoveryCodesRequest` is shared state:
 * `onTabWillBecomeSelected` and `verifyPin` both go through `recoveryCodesPromise`, so they await
 * the same request. The dialog-dismiss listener is registered in `onViewCreated` and removed in
 * `onDestroyView`.
 */
package com.sellerex.id.ui.enableaccountprotection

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
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.both
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.appendText
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class EnableAccountProtectionEnterEmailPinPageFragment : EnableAccountProtectionFlowPageFragment(), DialogDismissListener {

    /**
     * Holds the request that `recoveryCodesPromise` hands out; the getter replaces it only when it
     * is null or reports `isCancelled`, and otherwise returns the same deferred on every read.
     */
    private var recoveryCodesRequest: Deferred<Pair<List<String>, String>>? = null

    /**
     * Generated once per fragment instance, and again only after a request failed, and only when
     * details lack either the codes or their token. A view that already has both reuses them
     * instead of asking for a new set.
     */
    private val recoveryCodesPromise: Deferred<Pair<List<String>, String>>
        get() = recoveryCodesRequest?.takeUnless { it.isCancelled } ?: (
            // Reuse recovery codes already stored in the details
            details?.recoveryCodes?.let {recoveryCodes ->
                details?.recoveryCodesToken?.let { token ->
                    CompletableDeferred(recoveryCodes to token)
                }
            } ?: SupercellId.sharedServices.accountApi.enableAccountProtection.generateRecoveryCodes()
        ).also { recoveryCodesRequest = it }

    /**
     * Puts the email, formatted with line-break hints and coloured black, into the "email address"
     * placeholder of the localized description. It returns without change when `details` has no
     * email or the view lacks the subtitle.
     */
    private fun updateSubtitleTextView() {
        val email = details?.email ?: return

        val subtitleLabel  = requireView().findViewById<TextView>(R.id.subtitleTextView) ?: return
        subtitleLabel.setTextKey("enable_account_protection_enter_email_pin_description", "email address" to SpannableStringBuilder().appendText(
            EmailUtil.toLineBreakHintsFormattedEmail(email),
            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null)),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ))
    }

    /**
     * Checks run in order: a missing `emailState` shows the "generic" popup, an incomplete PIN
     * shows "invalid_pin", and only then is the server called. On these early returns the buttons
     * stay disabled; in this class only `dialogDismissed` turns them back on.
     */
    private fun verifyPin() {
        // A local copy, so `emailState` is read from one snapshot of `details`.
        val details = details
        val emailState = details?.emailState
        val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()

        if (emailState == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete) {
            mainActivity?.showErrorMessagePopup("invalid_pin")
            return
        }

        val authenticationPromise = SupercellId.sharedServices.accountApi.enableAccountProtection.completePinAuthenticationForEmail(emailState, pin)
        // This is the same deferred that onTabWillBecomeSelected subscribes to, so the PIN check
        // waits on that one request and starts a second generation only if it failed.
        val codesPromise = recoveryCodesPromise
        // Success delivers `Pair(authToken, Pair(codes, codesToken))`, the shape
        // `PinSuccessAction` expects; a failure of either side goes to `PinErrorAction`.
        both(authenticationPromise, codesPromise).subscribeUiWith(
            this,
            PinSuccessAction,
            PinErrorAction
        )
    }

    /**
     * Re-enables both buttons that the click handlers disabled, whenever any dialog shown by the
     * activity is dismissed.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(
        R.layout.fragment_enable_account_protection_enter_email_pin_page,
        container,
        false
    )

    /**
     * The listener registered below must be removed again in `onDestroyView`, which does so.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen to dialog dismiss events so that we can re-enable buttons once dialogs are done showing
        mainActivity?.registerDialogDismissListener(this)

        updateSubtitleTextView()

        // Cancel disables both buttons, drops the pending account protection modification and
        // navigates back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            SupercellId.clearPendingAccountProtectionModification()
            mainActivity?.backAction()
        }

        // Confirm disables both buttons before `verifyPin`, so they stay off until a dialog is
        // dismissed or the flow moves on.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            verifyPin()
        }
        // Dimming mirrors `isPinComplete` now and after each change; a tap on the dimmed button
        // still reaches `verifyPin`, which rejects an incomplete PIN itself.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<PinEntryView>(R.id.pinEditText).isPinComplete)
        requireView().findViewById<PinEntryView>(R.id.pinEditText).setOnPinChangedListener { pinEntryView, _ ->
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!pinEntryView.isPinComplete)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Posted to the view's message queue, so the clipboard check runs after `onResume`
        // returns.
        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.let { pinEditText ->
            pinEditText.post(pinEditText::testClipboardForPin)
        }
    }

    /**
     * Runs each time this page is about to show: it refreshes the subtitle, clears the PIN, and
     * starts or reuses the codes request, whose result is then copied into `details`.
     */
    override fun onTabWillBecomeSelected() {
        updateSubtitleTextView()

        requireView().findViewById<PinEntryView>(R.id.pinEditText)?.pin = ""

        recoveryCodesPromise.successUiWith(this, ApplyRecoveryCodesAction)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 1")
    }

    override val headProgress: Int = 0

    /**
     * Stores the codes and their token in `details`; when `details` is null it stays null.
     */
    private object ApplyRecoveryCodesAction : (EnableAccountProtectionEnterEmailPinPageFragment, Pair<List<String>, String>) -> Unit {
        override fun invoke(page: EnableAccountProtectionEnterEmailPinPageFragment, recoveryCodes: Pair<List<String>, String>) {
            page.details = page.details?.copy(
                recoveryCodes = recoveryCodes.first,
                recoveryCodesToken = recoveryCodes.second
            )
        }
    }

    /**
     * `result.first` is the token from `completePinAuthenticationForEmail`, and `result.second`
     * holds the codes and their token. All three are saved into `details` before the clipboard is
     * cleared and the flow advances.
     */
    private object PinSuccessAction : (EnableAccountProtectionEnterEmailPinPageFragment, Pair<String, Pair<List<String>, String>>) -> Unit {
        override fun invoke(page: EnableAccountProtectionEnterEmailPinPageFragment, result: Pair<String, Pair<List<String>, String>>) {
            page.details = page.details?.copy(
                emailAuthenticationToken = result.first,
                recoveryCodes = result.second.first,
                recoveryCodesToken = result.second.second
            )

            page.context?.let { PinEntryView.clearClipboard(it) }

            page.flowFragment?.moveToNext()
        }
    }

    /**
     * Every failure shows a popup built from the exception. Only an `ApiError` whose error is
     * "enable_account_protection_expired" also clears the pending modification and leaves the
     * page; any other error keeps the user here, with the buttons re-enabled once the popup is
     * dismissed.
     */
    private object PinErrorAction : (EnableAccountProtectionEnterEmailPinPageFragment, Exception) -> Unit {
        override fun invoke(page: EnableAccountProtectionEnterEmailPinPageFragment, exception: Exception) {
            page.mainActivity?.showErrorMessagePopup(exception)

            // If the enable account protection expired, clear the pending account protection modification and navigate away from the view
            (exception as? ApiError)?.let {
                if (it.error == "enable_account_protection_expired") {
                    SupercellId.clearPendingAccountProtectionModification()
                    page.mainActivity?.backAction()
                }
            }
        }
    }
}
