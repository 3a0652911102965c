/*
 * Shows the recovery codes of the account protection flow, lets the user copy them to the
 * clipboard and only moves to the next page once the saved-codes checkbox is ticked. Codes are
 * split into groups of four characters, both on screen and in the copied text. The positive and
 * negative buttons are disabled when tapped and enabled again in dialogDismissed, which runs
 * because the fragment registers itself as a dialog dismiss listener in onViewCreated and
 * unregisters in onDestroyView.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton


import kotlin.math.roundToInt

internal class EnableAccountProtectionRecoveryCodesPageFragment : EnableAccountProtectionFlowPageFragment(),
    DialogDismissListener {

    override val headProgress: Int
        get() = 0

    /**
     * Needs a recovery codes token in details. Without one it shows the generic error. With one,
     * an unticked checkbox shows the confirmation-required error instead of advancing. On these
     * error paths the buttons stay disabled until dialogDismissed runs.
     */
    private fun codesSaved() {
        val recoveryCodesToken = details?.recoveryCodesToken
        if (recoveryCodesToken == null) {
            mainActivity?.showErrorMessagePopup("generic")
        } else {
            // The checkbox is read from the view at tap time, so its current state decides the
            // outcome.
            if (requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked) {
                details = details?.copy(recoveryCodesToken = recoveryCodesToken)

                flowFragment?.moveToNext()
            } else {
                mainActivity?.showErrorMessagePopup("enable_account_protection_confirmation_required")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_enable_account_protection_recovery_codes_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, because dialogDismissed calls
        // requireView and needs a live view.
        mainActivity?.registerDialogDismissListener(this)

        updateCodes()

        requireView().findViewById<View>(R.id.copy_to_clipboard_button).setOnClickListener {
            try {
                // A missing clipboard service throws here, and the catch below turns that into the
                // "general" error popup.
                val clipboard =
                    mainActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        ?: throw Exception()
                // Each code is split into groups of four and the codes are joined by newlines, so
                // "ABCD1234EFGH" becomes "ABCD 1234 EFGH". This is null when details or its codes
                // are null.
                val codes = details?.recoveryCodes?.map { code ->
                    code.chunked(4).joinToString(" ")
                }?.joinToString("\n")
                // The clip label falls back to an empty string when the asset is missing.
                val copyLabel =
                    SupercellId.sharedServices.localAssets.instantString("account_protection_recovery_codes_copy_label")
                        ?: ""
                val template =
                    SupercellId.sharedServices.localAssets.instantString("account_protection_recovery_codes_copy_template")
                // The template is only used when it contains the [codes] placeholder
                val text = if (template?.contains("[codes]") == true) {
                    // Only the "codes" placeholder is filled in. If replaceExpressions returns
                    // null, the plain codes text is copied instead.
                    template.replaceExpressions { placeholder, result ->
                        when (placeholder) {
                            "codes" -> result.append(codes)
                        }
                    } ?: codes
                } else {
                    codes
                }
                clipboard.setPrimaryClip(ClipData.newPlainText(copyLabel, text))

                mainActivity?.apply {
                    // The anchor is the copy button's frame on screen, narrowed by 12dp on both
                    // the left and right sides.
                    val anchorRect = it.frameOnScreen
                    anchorRect.inset(12.dp.roundToInt(), 0)
                    // The confirmation dialog closes by itself after 1000 × 2 = 2000 ms.
                    showPopupDialog(
                        InfoDialogFragment.newInstance(
                            anchorRect,
                            R.layout.fragment_enable_account_protection_recovery_codes_page_copied_dialog_content,
                            autoDismissAfterMs = 1000L * 2
                        )
                    )
                }
            } catch (ex: Exception) {
                mainActivity?.showErrorMessagePopup("general")
            }
        }

        // Tapping anywhere on the row toggles the checkbox, not just on the box itself.
        requireView().findViewById<View>(R.id.codesSavedCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).toggle()
        }
        // The positive button is only dimmed, not disabled, while the box is unticked. Tapping it
        // still reaches codesSaved, which shows the confirmation error.
        requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).setOnCheckedChangeListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)
        }

        // The analytics event is recorded before the info dialog is shown.
        requireView().findViewById<View>(R.id.codesSavedInfoButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                "Enable Account Protection Progress Step 2",
                "click",
                "Codes saved info"
            )

            mainActivity?.apply {
                showPopupDialog(
                    InfoDialogFragment.newInstance(
                        it.frameOnScreen,
                        R.layout.fragment_enable_account_protection_recovery_codes_page_info_dialog_content
                    )
                )
            }
        }

        // Both buttons are disabled first so that repeated taps cannot repeat the cancel. The
        // pending account protection change is then cleared before navigating back.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false

            SupercellId.clearPendingAccountProtectionModification()
            mainActivity?.backAction()
        }

        // Sets the initial dimmed state, since the change listener only fires on later toggles.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            codesSaved()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    /**
     * Renders each code on its own line as a gray bullet, two spaces, then the code in groups of
     * four. For example, ["ABCD1234", "EFGH5678"] becomes "• ABCD 1234" and "• EFGH 5678" on two
     * lines. When there are no codes, the label text is set to null. The context check skips the
     * work while the fragment is detached.
     */
    private fun updateCodes() {
        if (context != null) {
            val codesLabel = requireView().findViewById<TextView>(R.id.codes_label)
            if (codesLabel != null) {
                val codes = details?.recoveryCodes?.let { recoveryCodes ->
                    SpannableStringBuilder().apply {
                        for (i in recoveryCodes.indices) {
                            val accountProtectionRecoveryCode = recoveryCodes[i]
                            if (i > 0) {
                                append("\n")
                            }
                            appendText(
                                "•", ForegroundColorSpan(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.gray60,
                                        null
                                    )
                                ), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            ).append("  ")
                                .append(accountProtectionRecoveryCode.chunked(4)
                                    .joinToString(" "))
                        }
                    }
                }
                codesLabel.setText(codes)
            }
        }
    }

    /**
     * Any dismissed dialog enables both buttons again, which undoes the disabling done in the
     * click handlers.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    /**
     * Rebuilds the list before the tab appears, so it shows the current codes from details.
     */
    override fun onTabWillBecomeSelected() {
        updateCodes()
    }

    /**
     * Records the page view, then shows the popup keyed "enable_account_protection_recovery_codes"
     * each time the tab is selected.
     */
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 2")
        mainActivity?.showErrorMessagePopup("enable_account_protection_recovery_codes")
    }
}
