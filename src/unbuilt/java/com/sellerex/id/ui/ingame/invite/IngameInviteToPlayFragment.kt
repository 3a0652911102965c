package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * AddAllRow always comes first, and every friend row gets a divider before it. An empty list
 * yields only AddAllRow.
 */
private fun addDividersAndQuickInvite(list: List<FriendRow>): List<Row> {
    val withDividers = mutableListOf<Row>()
    val listWithQuickAdd = listOf<Row>(AddAllRow) + list
    for ((index, item) in listWithQuickAdd.withIndex()) {
        if (index == 0) {
            withDividers += item
            continue
        }

        withDividers += listOf(divider, item)
    }

    return withDividers
}
