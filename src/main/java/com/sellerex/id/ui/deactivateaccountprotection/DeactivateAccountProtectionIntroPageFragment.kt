/*
 * First page of the deactivation flow, where the user either cancels or continues. Cancelling
 * clears any pending deactivation and goes back; continuing requests a PIN for the stored email. A
 * successful request saves the returned email state into the shared details and advances the
 * pager. A tap disables both buttons, and the dialog dismissal callback enables them again; the
 * page listens for that callback only while its view exists.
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
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DeactivateAccountProtectionIntroPageFragment : DeactivateAccountProtectionFlowPageFragment(), DialogDismissListener {
    override val headProgress: Int = -1

    private fun authenticateEmail() {
        val email = details?.email
        // Without an email no request is made, and the buttons stay disabled until a dialog
        // dismissal reaches dialogDismissed.
        if(email == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        // On success, the new email state is assigned through the details setter, which also
        // records the pending deactivation, and only then does the flow move on to the PIN page.
        SupercellId.sharedServices.accountApi.deactivateAccountProtection.startPinAuthenticationForEmail(email).subscribeUiWith(this,
            { _, it ->
                details = details?.copy(emailState = it)
                flowFragment?.moveToNext()
            },
            { _, it ->
                mainActivity?.showErrorMessagePopup(it)
                // An expired deactivation can't be resumed, so the pending record is dropped and
                // the flow is left.
                if(it is ApiError && it.error == "disable_account_protection_expired") {
                    SupercellId.clearPendingAccountProtectionDeactivate()
                    mainActivity?.backAction()
                }
            })
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deactivate_account_protection_intro_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivity?.unregisterDialogDismissListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Deactivate Account Protection Progress Step Intro")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister call in onDestroyView, so dialogDismissed only runs while
        // requireView has a view to return.
        mainActivity?.registerDialogDismissListener(this)

        requireView().findViewById<TextView>(R.id.subtitleTextView).setTextKeyWithModifiers("disable_account_protection_intro_description",
            ResourcesCompat.getColor(resources, R.color.black, null)
        )

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionDeactivate()
            mainActivity?.backAction()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            // Both buttons are disabled first, so a second tap can't start another request or a
            // cancel while one is running.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            authenticateEmail()
        }
    }
}
