/*
 * Runs once a logout dialog is confirmed: it records an analytics click event, hides the held
 * account from shared accounts by id, and then forgets it by id and email.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment

internal class LogoutConfirmHandler<out T>(val account: T) : (LogoutConfirmDialogFragment) -> Unit where T : IdAccount {
    /**
     * The dialog fragment argument is not read; only the held account is used.
     */
    override fun invoke(fragment: LogoutConfirmDialogFragment) {
        // Log out confirmed, remove account
        SupercellId.sharedServices.analytics.trackEvent(
                "Saved Credentials",
                "click",
                "Confirm logout",
                null,
                true)
        SupercellId.sharedServices.globalState.hideSharedAccount(account.supercellId)
        SupercellId.forgetAccount(account.supercellId, account.email)
    }
}
