/*
 * Function object that keeps two account lists and, when invoked, passes them with the given
 * profile map to the fragment's updateRows.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.api.SharedProfile

internal class RowsUpdater(
    private val recentAccounts: List<IdAccount>,
    private val boundAccounts: List<IdAccount>
) : (ProfileSelectorFragment, Map<String, SharedProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, statuses: Map<String, SharedProfile>) {
        fragment.updateRows(recentAccounts, boundAccounts, statuses)
    }
}
