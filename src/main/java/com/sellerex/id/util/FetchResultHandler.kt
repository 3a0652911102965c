/*
 * Stores each fetched result in a weakly held shared map, then passes it to that key's receivers
 * on the main thread.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class FetchResultHandler<T>(
    private val cacheRef: WeakReference<ConcurrentHashMap<String, SoftReference<T>>>,
    private val cache: VariantCache<T>,
    private val key: String,
    private val callback: (T) -> Unit
) : (T) -> Unit {
    override fun invoke(r: T) {
        deliver(r)
    }

    private fun deliver(r: T) {
        // Once the map has been collected the result is not stored, but receivers still get it.
        cacheRef.get()?.put(key, SoftReference(r))
        runInMainThread {
            cache.callReceivers(key, r)
        }
    }
}
