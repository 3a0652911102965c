/*
 * Maps null and empty strings to null and returns any other string unchanged.
 */
package com.sellerex.id

internal fun String?.nullIfEmpty(): String? {
    if (this != null && isNotEmpty()) {
        return this
    } else {
        return null
    }
}

fun fatalError(message: String): Unit {}
