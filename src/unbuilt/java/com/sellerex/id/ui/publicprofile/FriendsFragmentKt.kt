/*
 * Puts the one shared divider between friend rows, for example three rows give row, divider, row,
 * divider, row.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

private fun List<FriendRow>.addDividers(): List<Row> {
    val addedRows = mutableListOf<Row>()
    forEachIndexed { index, row ->
        listOfNotNull(
            if (index == 0) null else divider,
            row).also { rows -> addedRows.addAll(rows) }
    }
    return addedRows
}
