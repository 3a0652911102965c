/*
 * Orders ranking rows by score, highest first, by swapping arguments.
 */
package com.sellerex.id.ui.game

class ScoreDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o2 as RankingRow).score, (o1 as RankingRow).score)
}
