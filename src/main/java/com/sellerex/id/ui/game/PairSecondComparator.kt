/*
 * Orders pairs ascending by their second component truncated to Int, and other element types throw
 * when cast.
 */
package com.sellerex.id.ui.game

class PairSecondComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val (_, aScore) = a as Pair<*, *>
        val (_, bScore) = b as Pair<*, *>
        return compareValues((aScore as Number).toInt(), (bScore as Number).toInt())
    }
}
