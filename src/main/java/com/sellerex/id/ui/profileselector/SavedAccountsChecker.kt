/*
 * A fragment-receiver lambda that runs the fragment's check for no saved or shared accounts.
 */
package com.sellerex.id.ui.profileselector

private val savedAccountsChecker: ProfileSelectorFragment.() -> Unit = {
    checkIfNoSavedOrSharedAccounts()
}
