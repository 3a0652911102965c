/*
 * Orders sent-request rows by name through emptyStringsLast, applied after the collated sort in
 * handleFriendsChange.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.util.emptyStringsLast

internal object SentRowNameComparator : java.util.Comparator<FriendRequestSentRow> {
    override fun compare(o1: FriendRequestSentRow, o2: FriendRequestSentRow): Int {
        return emptyStringsLast(o1.name, o2.name)
    }
}
