/*
 * Shows every pin-verification failure in a popup. Only an ApiError whose error is
 * change_email_expired also clears the pending change and leaves the page.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.mainActivity

internal object EnterPinErrorHandler : (ChangeEmailFutureEmailEnterPinPageFragment, Exception) -> Unit {
    override fun invoke(fragment: ChangeEmailFutureEmailEnterPinPageFragment, it: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(it)

        @Suppress("NAME_SHADOWING")
        val it = it as? ApiError

        // Any other exception or error code leaves the flow in place, so the user can retry.
        if (it?.error == "change_email_expired") {
            SupercellId.clearPendingEmailChange()
            fragment.mainActivity?.backAction()
        }
    }
}
