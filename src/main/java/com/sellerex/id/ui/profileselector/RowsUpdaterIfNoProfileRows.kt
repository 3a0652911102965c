/*
 * Function object like RowsUpdater, except it rebuilds only while the fragment shows no ProfileRow
 * or NotBoundProfileRow, so a later call cannot replace an already populated list.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.api.SharedProfile
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.NotBoundProfileRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.ProfileRow

internal class RowsUpdaterIfNoProfileRows(
    private val recentAccounts: List<IdAccount>,
    private val boundAccounts: List<IdAccount>
) : (ProfileSelectorFragment, Map<String, SharedProfile>) -> Unit {
    /**
     * With rows still null the != true test passes, so a fragment with nothing loaded gets its
     * first list.
     */
    override fun invoke(fragment: ProfileSelectorFragment, statuses: Map<String, SharedProfile>) {
        // Only update the rows if there are no profile rows yet
        if (fragment.rows?.any { it is ProfileRow || it is NotBoundProfileRow } != true) {
            fragment.updateRows(recentAccounts, boundAccounts, statuses)
        }
    }
}
