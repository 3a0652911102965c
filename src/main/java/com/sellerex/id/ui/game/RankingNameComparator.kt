/*
 * Orders ranking rows by name through emptyStringsLast applied to both names.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.emptyStringsLast

private val RANKING_NAME_COMPARATOR = Comparator<RankingRow> { row1, row2 ->
    emptyStringsLast(row1.name, row2.name)
}
