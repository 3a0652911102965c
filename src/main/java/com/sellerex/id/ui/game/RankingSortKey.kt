/*
 * Orders ranking rows only by their names and delegates the comparison to emptyStringsLast.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.emptyStringsLast

private object RankingSortKey : Comparator<RankingRow> {
    override fun compare(p0: RankingRow, p1: RankingRow): Int {
        return compareByName(p0, p1)
    }

    private fun compareByName(p0: RankingRow, p1: RankingRow) =
        emptyStringsLast(p0.name, p1.name)
}
