/*
 * Keeps the results of dropLast and plus typed as ArrayList.
 */
package com.sellerex.id.util

/**
 * Casting to List calls the standard-library function rather than this extension; a result that is
 * not an ArrayList is copied into one.
 */
internal inline fun <T> ArrayList<T>.dropLast(n: Int): ArrayList<T> =
    (this as List<T>).dropLast(n).let { it as? ArrayList<T> ?: ArrayList(it) }

internal operator fun <T> ArrayList<T>.plus(element: T): ArrayList<T> =
    (this as List<T>).plus(element).let { it as? ArrayList<T> ?: ArrayList(it) }
