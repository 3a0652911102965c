/*
 * Orders rows by name with the given string comparator, casting each row to NotBoundProfileRow and
 * treating a null name as empty.
 */
package com.sellerex.id.ui.profileselector

class NotBoundRowByNameComparator<T>(val nameComparator: Comparator<String>) : Comparator<T> {
        override fun compare(rowA: T, rowB: T): Int = nameComparator.compare(
                (rowA as ProfileSelectorFragment.NotBoundProfileRow).name ?: "",
                (rowB as ProfileSelectorFragment.NotBoundProfileRow).name ?: "")
    }
