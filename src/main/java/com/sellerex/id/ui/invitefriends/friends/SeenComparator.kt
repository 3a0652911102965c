/*
 * Orders unseen friend rows before seen ones and treats two rows with the same seen flag as equal.
 */
package com.sellerex.id.ui.invitefriends.friends

import java.util.Comparator

internal class SeenComparator : Comparator<FriendRow> {
    override fun compare(f1: FriendRow, f2: FriendRow): Int = when {
        f1.seen && !f2.seen -> 1
        !f1.seen && f2.seen -> -1
        else -> 0
    }

    companion object {
        val SEEN_COMPARATOR = SeenComparator()
    }
}
