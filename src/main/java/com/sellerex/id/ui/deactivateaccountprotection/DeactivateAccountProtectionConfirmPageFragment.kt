/*
 * Runs the last confirm step of turning off account protection. The view sets a black-tinted
 * subtitle and wires two buttons, and each button first disables both so that a second tap cannot
 * start another action. Cancel clears the pending deactivation and goes back. Confirm sends the
 * email authentication token from the inherited details, then reloads the profile before clearing
 * and going back. While its view exists, the fragment listens for dialog dismissals so that
 * closing an error popup re-enables both buttons.
 */
package com.sellerex.id.ui.deactivateaccountprotection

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
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.thenAsync
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DeactivateAccountProtectionConfirmPageFragment : DeactivateAccountProtectionFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deactivate_account_protection_confirm_page, container, false)

    override val headProgress: Int = 1

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step 3")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; a dismissal after the view is gone would
        // otherwise reach dialogDismissed, where requireView throws.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered only while the view exists, because dialogDismissed looks up buttons in it.
        mainActivity?.registerDialogDismissListener(this)

        val subtitleTextView: TextView = requireView().findViewById(R.id.subtitleTextView)

        subtitleTextView.setTextKeyWithModifiers(
            "disable_account_protection_confirm_description",
            ResourcesCompat.getColor(resources, R.color.black, null)
        )
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                // Both buttons are turned off before leaving so that no confirm request can start
                // during the back navigation.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                SupercellId.clearPendingAccountProtectionDeactivate()
                mainActivity?.backAction()
            }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .isEnabled = false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                deactivateAccountProtectionConfirm()
            }
    }

    private fun deactivateAccountProtectionConfirm() {
        val emailAuthenticationToken = this.details?.emailAuthenticationToken

        // With no token, only a generic popup is shown and both buttons stay disabled;
        // dialogDismissed is the only place that turns them on again.
        if (emailAuthenticationToken == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        SupercellId.sharedServices.accountApi.deactivateAccountProtection
            .confirm(emailAuthenticationToken)
            // Reload the profile once the confirmation has gone through
            .thenAsync { SupercellId.sharedServices.profile.profile }
            .subscribeUiWith(
                this,
                { _, _ ->
                    SupercellId.clearPendingAccountProtectionDeactivate()
                    // The pending deactivation is cleared only after both the confirm call and the
                    // profile reload succeed.
                    mainActivity?.backAction()
                },
                { _, it ->
                    mainActivity?.showErrorMessagePopup(it)
                    // An expired request drops the pending deactivation and leaves the page; for
                    // any other error, only the popup is shown, so the user can retry once it
                    // closes.
                    if (it is ApiError && it.error == "disable_account_protection_expired") {
                        SupercellId.clearPendingAccountProtectionDeactivate()
                        mainActivity?.backAction()
                    }
                }
            )
    }

    /**
     * Re-enables both buttons after any dialog is dismissed, whichever dialog it was.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
            true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
            true
    }
}
