/*
 * Fills a profile selector fragment's rows from two account lists and a social-account map, but
 * only while no profile or not-bound profile rows are shown.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.api.SharedProfile

private class ConditionalRowsUpdater<T : IdAccount>(private val normalizedEmail: List<T>,
                                        private val normalizedEmailNotLinked: List<T>)
    : (ProfileSelectorFragment, Map<String, SharedProfile>) -> Unit {

    override fun invoke(fragment: ProfileSelectorFragment, socialAccounts: Map<String, SharedProfile>) {
        // Update rows only if no profile rows are shown yet
        if (fragment.rows?.any {
                    it is ProfileSelectorFragment.ProfileRow || it is ProfileSelectorFragment.NotBoundProfileRow
                } != true) {
            fragment.updateRows(normalizedEmail, normalizedEmailNotLinked, socialAccounts)
        }
    }

}
