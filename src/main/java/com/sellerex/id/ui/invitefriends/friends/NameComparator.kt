/*
 * Orders friend rows by name alone, handing the whole comparison to emptyStringsLast; the
 * companion holds one shared instance.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.emptyStringsLast

import java.util.Comparator

internal class NameComparator : Comparator<FriendRow> {
    override fun compare(f1: FriendRow, f2: FriendRow): Int =
            emptyStringsLast(f1.name, f2.name)

    companion object {
        val NAME_COMPARATOR = NameComparator()
    }
}
