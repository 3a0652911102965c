/*
 * Runs the confirmation step of an email change. It shows the current and the new address from
 * changeEmailDetails inside localized texts. The positive button sends both authentication tokens
 * to the email change API and reloads the profile before advancing the flow; the negative button
 * drops the pending change and goes back. Both buttons are disabled while an action runs and are
 * re-enabled in dialogDismissed, which works only while the fragment is registered with the main
 * activity between onViewCreated and onDestroyView.
 */
package com.sellerex.id.ui.changeemail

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
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.EmailUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.thenAsync
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ChangeEmailConfirmPageFragment : ChangeEmailFlowPageFragment(),
    DialogDismissListener {
    override val headProgress: Int
        get() = 2

    /**
     * If either token is missing, ApiError "generic" is thrown straight out of the click handler
     * before any request is made, not passed to the error lambda.
     */
    private fun changeEmailConfirm() {
        val currentEmailAuthenticationToken = changeEmailDetails?.currentEmailAuthenticationToken
            ?: throw ApiError("generic")
        val futureEmailAuthenticationToken = changeEmailDetails?.futureEmailAuthenticationToken
            ?: throw ApiError("generic")
        SupercellId.sharedServices
            .accountApi
            .emailChange
            .confirm(
                currentEmailAuthenticationToken,
                futureEmailAuthenticationToken
            )
            .thenAsync {
                // The profile fetch is chained after the confirm call, so the success lambda runs
                // only when both succeed; a failure in either goes to the error lambda.
                SupercellId.sharedServices
                    .profile
                    .profile
            }
            .subscribeUiWith(this, { _, _ ->
                SupercellId.clearPendingEmailChange()
                // The pending change is cleared before the flow moves to its next page.
                changeEmailFlowFragment?.moveToNext()
            }, { _, exception ->
                val mainActivity = mainActivity
                mainActivity?.showErrorMessagePopup(exception)
                val error = exception
                // Only an expired change also clears the pending state and navigates back; any
                // other error just shows the popup and keeps this page.
                if (error is ApiError && error.error == "change_email_expired") {
                    SupercellId.clearPendingEmailChange()
                    mainActivity?.backAction()
                }
            })
    }

    /**
     * The main activity calls this for dismissed dialogs while the fragment is registered, and it
     * undoes the disabling done by either button's click.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_email_confirm_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Matches the registration in onViewCreated so that dialogDismissed cannot call
        // requireView after the view is gone, which would throw.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Change Email Progress Step 5")
    }

    /**
     * Re-reads changeEmailDetails each time the tab is about to show, because onViewCreated reads
     * it only once.
     */
    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                // Disabling both buttons blocks a second tap, or a tap on the other button, while
                // the cancel runs.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
                    .isEnabled = false

                SupercellId.clearPendingEmailChange()
                mainActivity?.backAction()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
                    .isEnabled = false

                changeEmailConfirm()
            }
    }

    private fun updateTitleAndSubtitleTextViews() {
        // If either address is missing, neither text view is updated.
        val currentEmail = changeEmailDetails?.currentEmail ?: return
        val futureEmail = changeEmailDetails?.futureEmail ?: return

        requireView().findViewById<TextView?>(R.id.subtitleTextView)
            ?.let { textView ->
                val text = SpannableStringBuilder()
                // The new address gets line-break hints and a black color span, and is put in
                // place of the "email address" placeholder of the subtitle key.
                val email =
                    EmailUtil.toLineBreakHintsFormattedEmail(futureEmail)
                val span =
                    ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.black, null))
                textView.setTextKey(
                    "account_settings_change_email_confirm_subtitle",
                    "email address" to text.appendText(email, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                )
            }

        requireView().findViewById<TextView?>(R.id.infoTextView)
            ?.let { textView ->
                val text = SpannableStringBuilder()
                val email =
                    EmailUtil.toLineBreakHintsFormattedEmail(currentEmail)
                // The current address is set in the bold font instead; the !! throws if that font
                // resource cannot be loaded.
                val span =
                    CustomTypefaceSpan(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.supercell_text_android_bd
                        )!!
                    )
                textView.setTextKey(
                    "account_settings_change_email_confirm_info",
                    "email address" to text.appendText(email, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                )
            }
    }
}
