package com.sellerex.id.util

import java.lang.ref.SoftReference

/**
 * Like the standard Kotlin lazy, but allows the contents to be garbage-collected by the JVM between reads.
 */
class SoftLazy<T>(val fetch: () -> T) {

    private var _value: SoftReference<T>? = null

    val value: T
        get() {
            _value?.get()?.let {
                return it
            }
            // Reached when nothing was fetched yet or the JVM collected the value; fetch runs
            // again.
            val tmp = fetch()
            _value = SoftReference<T>(tmp)
            return tmp
        }
}
