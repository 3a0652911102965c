package com.sellerex.id.ui.publicprofile

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * Puts one shared divider between neighbouring items, never before the first or after the last.
 * For example, [a, b, c] becomes [a, divider, b, divider, c], and an empty list stays empty.
 */
private fun addDividers(list: List<FriendRow>): List<Row> = list
        .flatMapIndexed { index, item ->
            (if (index == 0) { listOf(item) } else { listOf(divider, item) })
        }
