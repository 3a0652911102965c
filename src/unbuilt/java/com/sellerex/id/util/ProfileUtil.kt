package com.sellerex.id.util

/**
 * Returns null on an empty list, where random() would throw.
 */
fun <T> List<T>.randomOrNull(): T? = if (isEmpty()) null else random()
