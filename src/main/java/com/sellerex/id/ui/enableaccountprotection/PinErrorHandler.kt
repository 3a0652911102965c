/*
 * Handles a failed PIN check by showing the error popup for any exception. When the API reports
 * that the protection request expired, it also clears the pending change and goes back.
 */
package com.sellerex.id.ui.enableaccountprotection

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.ui.mainActivity

internal object PinErrorHandler : (EnableAccountProtectionEnterPhonePinPageFragment, Exception) -> Unit {
    override fun invoke(fragment: EnableAccountProtectionEnterPhonePinPageFragment, e: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(e)
        if (e is ApiError && e.error == "enable_account_protection_expired") {
            SupercellId.clearPendingAccountProtectionModification()
            fragment.mainActivity?.backAction()
        }
    }
}
