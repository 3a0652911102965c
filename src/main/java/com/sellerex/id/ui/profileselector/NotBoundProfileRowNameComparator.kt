/*
 * Comparator object for not-bound profile rows; all ordering is delegated to emptyStringsLast,
 * applied to the two rows' names.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.util.emptyStringsLast

/**
 * Orders rows by name, with empty names last.
 */
internal object NotBoundProfileRowNameComparator : Comparator<ProfileSelectorFragment.NotBoundProfileRow> {

    override fun compare(a1: ProfileSelectorFragment.NotBoundProfileRow, a2: ProfileSelectorFragment.NotBoundProfileRow): Int {
        return emptyStringsLast(
            a1.name,
            a2.name
        )
    }
}
