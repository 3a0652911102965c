/*
 * Orders friend rows by name through emptyStringsLast; the companion holds one shared comparator.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.emptyStringsLast

internal class FriendNameComparator : Comparator<FriendRow> {
    companion object {
        val instance = FriendNameComparator()
    }
    override fun compare(o1: FriendRow, o2: FriendRow) = emptyStringsLast(o1.name, o2.name)
}
