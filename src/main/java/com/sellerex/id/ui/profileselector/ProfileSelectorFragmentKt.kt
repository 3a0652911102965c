/*
 * Private helpers to test whether two accounts match and to find the largest element of an
 * iterable.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

private fun IdAccount.isTheSame(other: IdAccount) =
        if (supercellId.isNotEmpty()) {
            supercellId == other.supercellId
        } else {
            email == other.email
        }

private fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return null
    }
    var max = iterator.next()
    while (iterator.hasNext()) {
        val element = iterator.next()
        // Only a strictly greater element replaces the current max, so among equal maxima the
        // first one wins.
        if (max < element) {
            max = element
        }
    }
    return max
}
