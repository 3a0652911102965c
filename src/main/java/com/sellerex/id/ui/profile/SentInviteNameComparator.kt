/*
 * Orders sent-invite rows by name through emptyStringsLast; the companion keeps one shared
 * instance.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.emptyStringsLast

internal class SentInviteNameComparator : Comparator<FriendRow> {
    companion object {
        val instance = SentInviteNameComparator()
    }
    override fun compare(o1: FriendRow, o2: FriendRow) =
            emptyStringsLast(o1.name, o2.name)
}
