package com.sellerex.id.util

/**
 * Sort nulls and empty strings last (on the bottom).
 */
fun emptyStringsLast(a: String?, b: String?): Int {
    val isEmptyA = a == null || a.isEmpty()
    val isEmptyB = b == null || b.isEmpty()
    return if (!isEmptyA && isEmptyB) {
        -1
    } else if (isEmptyA && !isEmptyB) {
        1
    } else {
        // Both empty or both non-empty compare equal, so a stable sort keeps their order.
        0
    }
}
