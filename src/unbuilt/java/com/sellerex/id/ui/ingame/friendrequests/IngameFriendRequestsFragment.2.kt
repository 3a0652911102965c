package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.SectionHeaderRow

internal val pendingRequestsHeader = SectionHeaderRow("account_friends_pending_requests")

private val divider = DividerRow()

/**
 * Puts the shared divider only between adjacent rows of the same class. For example, header, A, A,
 * header becomes header, A, divider, A, header.
 */
private fun addDividers(list: List<Row>): List<Row> {
    val withDividers = mutableListOf<Row>()
    list.forEachIndexed { index, item ->
        (if (index > 0 && list[index - 1].javaClass == item.javaClass) {
            listOf(divider, item)
        } else {
            listOf(item)
        }).let { withDividers.addAll(it) }
    }

    return withDividers
}

private fun shouldAddTopMargin(list: List<Row>, index: Int): Boolean {
    return index != 0
}

private fun shouldAddBottomMargin(list: List<Row>, index: Int): Boolean {
    return index != list.size - 1
}
