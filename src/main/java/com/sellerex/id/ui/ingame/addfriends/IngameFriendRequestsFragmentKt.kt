/*
 * Inserts one shared divider row between each pair of neighbouring rows, with none before the
 * first row or after the last.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

private fun List<Row>.addDividers(): List<Row> {
    val ret = mutableListOf<Row>()

    // An empty list returns empty; three rows return five: row, divider, row, divider, row.
    forEachIndexed { index, row ->
        ret.addAll(
            if (index == 0) listOf(row) else listOf(
                divider,
                row
            )
        )
    }

    return ret
}
