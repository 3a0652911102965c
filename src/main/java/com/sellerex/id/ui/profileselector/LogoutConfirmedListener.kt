/*
 * Function object for a logout dialog's confirmation. It records an analytics event, hides the
 * account's shared entry by id, then forgets the stored account by id and email, always using the
 * account given at construction.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment

internal class LogoutConfirmedListener(private val account: IdAccount) : (LogoutConfirmDialogFragment) -> Unit {

    override fun invoke(dialog: LogoutConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm logout", null, true)
        SupercellId.sharedServices.globalState.hideSharedAccount(account.supercellId)

        SupercellId.forgetAccount(account.supercellId, account.email)
    }
}
