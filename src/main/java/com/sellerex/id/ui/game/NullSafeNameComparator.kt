/*
 * Compares items as RankingRow by name, using an empty string for a null name, then delegates to
 * the supplied string comparator.
 */
package com.sellerex.id.ui.game

private class NullSafeNameComparator<T>(_stringComparator: Comparator<String>) : Comparator<T> {

    private val sComparator = _stringComparator

    override fun compare(name1: T, name2: T): Int {
        val r1name = (name1 as RankingRow).name?:""
        val r2name = (name2 as RankingRow).name?:""
        return sComparator.compare(r1name, r2name)
    }
}
