/*
 * Collects the non-null arguments into a set that keeps first-seen order and drops duplicates.
 */
package com.sellerex.id.util

fun <T: Any> setOfNotNull(vararg elements: T?) = elements.filterNotNullTo(LinkedHashSet<T>())
