/*
 * Orders friend rows by name through the supplied string comparator.
 */
package com.sellerex.id.ui.ingame.invite

import java.util.Comparator

class CompareByNameComparator(private val comparator: Comparator<in String>) : Comparator<FriendRow> {
    override fun compare(o1: FriendRow, o2: FriendRow): Int {
        // A null name compares as an empty string.
        return comparator.compare(o1.name ?: "", o2.name ?: "")
    }
}
