/*
 * Orders not-bound profile rows by passing both names, including nulls, unchanged to
 * emptyStringsLast.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.util.emptyStringsLast

internal object NotBoundRowNameComparator : Comparator<ProfileSelectorFragment.NotBoundProfileRow> {
    override fun compare(rowA: ProfileSelectorFragment.NotBoundProfileRow,
                         rowB: ProfileSelectorFragment.NotBoundProfileRow): Int {
        return emptyStringsLast(rowA.name, rowB.name)
    }
}
