package com.sellerex.id.ui.ingamechat

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

/**
 * Every row except the first gets a top margin, so a one-row list gets none.
 */
private fun shouldAddTopMargin(list: List<Row>, it: Int) = it != 0
private fun shouldAddBottomMargin(list: List<Row>, it: Int) =
    it != list.size - 1

private val divider = DividerRow()
private fun addDividers(list: List<Row>): List<Row> {
    return list
        .withIndex()
        .flatMap {
            // Consecutive rows of the same class get a shared divider between them, so [A, A, B]
            // becomes [A, divider, A, B].
            if (it.index > 0 && list[it.index - 1]::class.java == it.value::class.java) {
                listOf(divider, it.value)
            } else {
                listOf(it.value)
            }
        }
}
