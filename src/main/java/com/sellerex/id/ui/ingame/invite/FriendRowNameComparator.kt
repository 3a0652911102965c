/*
 * Orders friend rows by name through the emptyStringsLast helper.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.emptyStringsLast

internal class FriendRowNameComparator : Comparator<FriendRow> {
    override fun compare(o1: FriendRow, o2: FriendRow): Int {
        return emptyStringsLast(o1.name, o2.name)
    }

    companion object {
        /**
         * The comparator holds no state, so this one shared instance can serve every sort.
         */
        val NAME_ORDER = FriendRowNameComparator()
    }
}
