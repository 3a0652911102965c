package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

/**
 * With an empty supercellId, accounts are matched by email alone.
 */
private fun IdAccount.isTheSame(account: IdAccount) =
    if (supercellId.isNotEmpty()) supercellId == account.supercellId else email == account.email

/**
 * Returns null when empty; on ties the first maximum is kept, as only a strictly greater element
 * replaces it.
 */
private fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var max = iterator.next()
    while (iterator.hasNext()) {
        val e = iterator.next()
        if (max < e) max = e
    }
    return max
}
