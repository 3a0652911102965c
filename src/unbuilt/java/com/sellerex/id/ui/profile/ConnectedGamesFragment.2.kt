package com.sellerex.id.ui.profile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

private fun List<Row>.addDividers(): List<Row> {
    // The shared divider goes before every row but the first, so [a, b, c] becomes [a, divider, b,
    // divider, c].
    return withIndex()
        .flatMap { (index, row) ->
            when (index) {
                0 -> listOf(row)
                else -> listOf(divider, row)
            }
        }
}
