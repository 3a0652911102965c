/*
 * Orders friend rows so that rows online in at least one app come before rows that are not.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount

internal class FriendPresenceComparator(private val presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) : Comparator<FriendRow> {

    override fun compare(o1: FriendRow, o2: FriendRow): Int {
        // An account missing from presences, or with no online app, counts as offline.
        val o1Online = presences[o1.account]?.values?.any { it.online } ?: false
        val o2Online = presences[o2.account]?.values?.any { it.online } ?: false

        // Online before offline gives -1; both online or both offline give 0.
        return if (o1Online && !o2Online) -1 else if (!o1Online && o2Online) 1 else 0
    }
}
