/*
 * Confirmation step of the enable-account-protection flow. It sends the email, phone and
 * recovery-code tokens held in the flow's details to the confirm call, loads the profile
 * afterwards, and on success clears the pending modification and moves the flow to the next page.
 * While its view exists, the page is registered with the main activity as a dialog-dismiss
 * listener, so any dismissed dialog re-enables both buttons. Registration in onViewCreated and
 * removal in onDestroyView must stay paired.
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
import com.sellerex.id.ui.remoteassets.setTextKeyWithModifiers
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.thenAsync
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EnableAccountProtectionConfirmPageFragment : EnableAccountProtectionFlowPageFragment(), DialogDismissListener {
    override val headProgress: Int
        get() = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enable_account_protection_confirm_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering stops the activity from calling dialogDismissed once the view is gone,
        // where requireView would throw.
        val mainActivity = mainActivity
        mainActivity?.unregisterDialogDismissListener(this)
    }

    /**
     * Runs for every dialog the activity reports as dismissed, whichever dialog it was. Both
     * buttons become usable again so the user can retry or cancel.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        val ok: WidthAdjustingMultilineButton = requireView().findViewById(R.id.positive_button)
        ok.isEnabled = true

        val cancel: WidthAdjustingMultilineButton = requireView().findViewById(R.id.negative_button)
        cancel.isEnabled = true
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 5")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = mainActivity
        mainActivity?.registerDialogDismissListener(this)

        val subtitleTextView: TextView = requireView().findViewById(R.id.subtitleTextView)
        subtitleTextView.setTextKeyWithModifiers("enable_account_protection_confirm_description", ResourcesCompat.getColor(resources, R.color.black, null))

        val cancel: WidthAdjustingMultilineButton = requireView().findViewById(R.id.negative_button)
        cancel.setOnClickListener {
            // Both buttons are disabled before the pending modification is cleared, so neither
            // cancel nor confirm can run a second time.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            SupercellId.clearPendingAccountProtectionModification()
            mainActivity?.backAction()
        }

        val ok: WidthAdjustingMultilineButton = requireView().findViewById(R.id.positive_button)
        ok.setOnClickListener {
            // The buttons stay disabled until a dialog dismissal re-enables them or the page goes
            // away.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            enableAccountProtectionConfirm()
        }
    }

    private fun enableAccountProtectionConfirm() {
        // These come from the flow's details. If details is null or any one token is missing, a
        // generic error popup is shown and no request is sent.
        val emailAuthenticationToken = details?.emailAuthenticationToken
        val phoneAuthenticationToken = details?.phoneAuthenticationToken
        val recoveryCodesToken = details?.recoveryCodesToken

        if (emailAuthenticationToken == null || phoneAuthenticationToken == null || recoveryCodesToken == null) {
            mainActivity?.showErrorMessagePopup("generic")
            return
        }

        val accountApi = SupercellId.sharedServices.accountApi
        // thenAsync chains the profile load after the confirm call. The success handler therefore
        // sees both steps done, and a failure in either step reaches the error handler.
        accountApi.enableAccountProtection.confirm(
                emailAuthenticationToken,
                phoneAuthenticationToken,
                recoveryCodesToken).thenAsync {
            SupercellId.sharedServices.profile.profile
        }.subscribeUiWith(this, { _, _ ->
            SupercellId.clearPendingAccountProtectionModification()
            // The pending modification is cleared first, then the flow advances to the next page.
            val enableAccountProtectionFlowFragment = flowFragment
            enableAccountProtectionFlowFragment?.moveToNext()
        }, { _, it ->
            mainActivity?.showErrorMessagePopup(it)

            // Only this expiry code clears the pending modification and backs out. For any other
            // error the modification is kept, so the user can retry once a dialog dismissal
            // re-enables the buttons.
            if (it is ApiError && it.error == "enable_account_protection_expired") {
                // pending changed expired, clean everything
                SupercellId.clearPendingAccountProtectionModification()
                mainActivity?.backAction()
            }
        })
    }
}
