/*
 * Orders friend rows by name through emptyStringsLast; updateFriends uses it as its second, stable
 * sort.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.emptyStringsLast

internal object NameComparator : Comparator<FriendRow> {
    override fun compare(lhs: FriendRow, rhs: FriendRow): Int {
        return emptyStringsLast(lhs.name, rhs.name)
    }
}
