/*
 * Orders rows by name with the given string comparator, casting each row to ProfileRow and
 * treating a null name as empty.
 */
package com.sellerex.id.ui.profileselector

class ProfileRowByNameComparator<T>(val nameComparator: Comparator<String>) : Comparator<T> {
        override fun compare(rowA: T, rowB: T): Int = nameComparator.compare(
                (rowA as ProfileSelectorFragment.ProfileRow).name ?: "",
                (rowB as ProfileSelectorFragment.ProfileRow).name ?: "")
    }
