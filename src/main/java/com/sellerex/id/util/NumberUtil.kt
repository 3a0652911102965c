/*
 * Small numeric helpers: clamping a Comparable to a range, linear interpolation for Float and
 * rounded Int, Boolean to 0 or 1, and a bit-flag test.
 */
package com.sellerex.id.util

import kotlin.math.roundToInt

fun <T : Comparable<T>> T.clamp(min: T, max: T): T {
    var result = this
    if (result < min) {
        result = min
    } else if (result > max) {
        result = max
    }
    return result
}

fun lerp(start: Float, stop: Float, fraction: Float): Float {
    return start + (stop - start) * fraction
}

fun lerp(start: Int, stop: Int, fraction: Float): Int {
    return (start + (stop - start) * fraction).roundToInt()
}

fun Boolean.toLong() = if (this) 1L else 0L

/**
 * Every bit of flag must be set: 6.containsFlag(2) is true, 6.containsFlag(3) is false.
 */
fun Int.containsFlag(flag: Int) = this.and(flag) == flag
