/*
 * Handles a failed email-change confirmation: any error is shown as a popup when an activity is
 * attached, and an expired change also clears the pending change and goes back.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.mainActivity

internal object EmailChangeErrorHandler {
    fun onEmailChangeFailed(fragment: ChangeEmailConfirmPageFragment, error: Exception) {
        val mainActivity = fragment.mainActivity
        if (mainActivity != null) {
            mainActivity.showErrorMessagePopup(error)
        }

        // Errors that are not ApiError become null here, so the expired check below only matches
        // API errors.
        val apiError = error as? ApiError
        // An expired change is dropped and the flow is left
        if (apiError?.error == "change_email_expired") {
            SupercellId.clearPendingEmailChange()
            fragment.mainActivity?.backAction()
        }
    }
}
