package com.sellerex.id.ui.profileselector

import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.NotBoundProfileRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.ProfileRow

/**
 * Unlike RowsUpdaterIfNoProfileRows, this always replaces the rows, even when profile rows are
 * already shown.
 */
class RowsUpdater(
    private val recentAccounts: List<ProfileRow>,
    private val boundAccounts: List<NotBoundProfileRow>
) : (ProfileSelectorFragment, Map<String, Status>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, statuses: Map<String, Status>) {
        fragment.updateRows(recentAccounts, boundAccounts, statuses)
    }
}
