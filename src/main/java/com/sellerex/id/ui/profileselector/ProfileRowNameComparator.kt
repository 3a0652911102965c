package com.sellerex.id.ui.profileselector

import com.sellerex.id.util.emptyStringsLast

/**
 * Orders rows by name, with empty names last.
 */
internal object ProfileRowNameComparator : Comparator<ProfileSelectorFragment.ProfileRow> {

    /**
     * Compares names only; rows with equal names count as equal.
     */
    override fun compare(a1: ProfileSelectorFragment.ProfileRow, a2: ProfileSelectorFragment.ProfileRow): Int {
        return emptyStringsLast(
            a1.name,
            a2.name
        )
    }
}
