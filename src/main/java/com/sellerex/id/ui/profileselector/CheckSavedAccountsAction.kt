/*
 * Function object that runs checkIfNoSavedOrSharedAccounts on the fragment it receives.
 */
package com.sellerex.id.ui.profileselector

internal object CheckSavedAccountsAction : (ProfileSelectorFragment) -> Unit {

    override fun invoke(fragment: ProfileSelectorFragment) {
        fragment.checkIfNoSavedOrSharedAccounts()
    }
}
