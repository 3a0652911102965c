/*
 * Shows the first page of the account-protection enabling flow. It uses "reset" wording when the
 * current profile already has account protection, and intro wording otherwise. Cancel clears the
 * pending modification and navigates back. Confirm starts PIN authentication for the email held in
 * details; on success it stores the returned email state and advances the flow, and on error it
 * shows a popup. Both buttons are disabled on click and re-enabled whenever the main activity
 * reports a dialog dismissal, through a listener kept registered only between onViewCreated and
 * onDestroyView.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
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
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionIntroPageFragment : EnableAccountProtectionFlowPageFragment(),
    DialogDismissListener {
    override val headProgress: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister call in onDestroyView, so dialogDismissed, which calls
        // requireView and would throw without a view, only runs while a view exists.
        mainActivity?.apply {
            registerDialogDismissListener(this@EnableAccountProtectionIntroPageFragment)
        }

        val state = SupercellId.sharedServices.profile.state

        // A non-null accountProtection switches all four texts to the reset variants. Otherwise
        // only the subtitle is set, and the title and buttons keep the text they already have.
        state?.profile?.accountProtection?.let {
            val titleTextView = requireView().findViewById<TextView>(R.id.titleTextView)
            titleTextView.setTextKey("enable_account_protection_reset_heading")
            val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
            subtitleTextView.setTextKeyWithModifiers(
                "enable_account_protection_reset_description",
                ResourcesCompat.getColor(resources, R.color.black, null)
            )
            val cancel =
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            cancel.setTextKey("enable_account_protection_reset_btn_cancel")
            val ok = requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            ok.setTextKey("enable_account_protection_reset_btn_ok")
        } ?: run {
            val subtitleTextView = requireView().findViewById<TextView>(R.id.subtitleTextView)
            subtitleTextView.setTextKeyWithModifiers(
                "enable_account_protection_intro_description",
                ResourcesCompat.getColor(resources, R.color.black, null)
            )
        }

        // Each click handler disables both buttons before acting, so a second tap cannot start
        // another back navigation or authentication request while the first is pending.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
                    .isEnabled = false
                SupercellId.clearPendingAccountProtectionModification()
                mainActivity?.backAction()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
                    .isEnabled = false
                authenticateEmail()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.apply {
            unregisterDialogDismissListener(this@EnableAccountProtectionIntroPageFragment)
        }
    }

    /**
     * Makes the buttons usable again after any dialog closes, so the user can retry after an
     * action that disabled them.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .isEnabled = true
    }

    /**
     * Passing false to inflate leaves attaching the view to the container to the fragment
     * framework.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_enable_account_protection_intro_page, container, false)
        return view
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step Intro")
    }

    private fun authenticateEmail() {
        // With null details or no email, only a generic error popup is shown, and the buttons stay
        // disabled until a dialog dismissal re-enables them.
        val email = details?.email

        if (email != null) {
            SupercellId.sharedServices.accountApi.enableAccountProtection.startPinAuthenticationForEmail(
                email
            ).subscribeUiWith(
                this,
                { fragment, emailState ->
                    fragment.details = fragment.details?.copy(emailState = emailState)
                    // The returned emailState was copied into details just before this, so the
                    // next page can read it. If details is null, it stays null.
                    fragment.flowFragment?.moveToNext()
                },
                { fragment, error ->
                    fragment.mainActivity?.showErrorMessagePopup(error)
                    // Only this expired error ends the flow. Any other error leaves the user on
                    // this page after the popup.
                    if (error is ApiError && error.error == "enable_account_protection_expired") {
                        SupercellId.clearPendingAccountProtectionModification()
                        fragment.mainActivity?.backAction()
                    }
                }
            )
        } else {
            mainActivity?.showErrorMessagePopup("generic")
        }
    }
}
