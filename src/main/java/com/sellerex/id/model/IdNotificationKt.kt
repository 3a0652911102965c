/*
 * Converts protobuf Timestamps to java.util.Date.
 */
@file:JvmName("IdNotificationKt")

package com.sellerex.id.model

import com.google.protobuf.Timestamp
import java.util.Date

/**
 * Keeps millisecond precision: seconds=2 and nanos=500000000 give 2000 + 500 = 2500 ms, and
 * anything below a millisecond is truncated.
 */
fun Timestamp.date() = Date(seconds * 1000 + nanos / 1000000L)

private inline fun <T> safeTry(function: () -> T): T? = try {
    function()
} catch (e: Exception) {
    null
}
