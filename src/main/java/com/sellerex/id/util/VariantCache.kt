/*
 * Caches values by key through soft references and merges overlapping requests for the same key.
 * The first miss calls fetch, and later misses queue their callbacks. When a value arrives it is
 * stored, then every queued callback runs inside runInMainThread. A reclaimed or cleared entry is
 * fetched again on the next miss.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class VariantCache<T> internal constructor(private val fetch: (String, (T) -> Unit) -> Unit) {
    private val internalCache = ConcurrentHashMap<String, SoftReference<T>>()
    private val receivers = mutableMapOf<String, MutableList<(T) -> Unit>>()

    /**
     * A hit calls back at once on the calling thread. A miss either joins the pending list or
     * starts the single fetch for that key.
     */
    operator fun get(key: String, callback: (T) -> Unit) {
        val cached = internalCache[key]?.get()
        if (cached != null) {
            callback(cached)
        } else {
            synchronized(receivers) {
                if (receivers.containsKey(key)) {
                    receivers[key]?.add(callback)
                } else {
                    receivers[key] = mutableListOf(callback)
                    val cache = WeakReference(internalCache)
                    // The first caller's callback is already in receivers, so it is notified
                    // through callReceivers like the rest.
                    fetch(key, FetchCallback(cache, this, key, callback)::onFetched)
                }
            }
        }
    }

    /**
     * Drops stored values only; pending receivers still get their value when the fetch completes.
     */
    fun clear() {
        internalCache.clear()
    }

    /**
     * Invokes then removes the key's callbacks under the lock, so a later miss starts a new fetch.
     */
    internal fun callReceivers(key: String, value: T) {
        synchronized(receivers) {
            receivers[key]?.forEach { it(value) }
            receivers.remove(key)
        }
    }

    /**
     * Stores the fetched value before dispatching, so gets that miss no pending entry after that
     * point find it cached.
     */
    private class FetchCallback<T>(private val cacheRef: WeakReference<ConcurrentHashMap<String, SoftReference<T>>>, private val cache: VariantCache<T>, private val key: String, private val callback: (T) -> Unit) {
        fun onFetched(value: T) {
            cacheRef.get()?.set(key, SoftReference(value))

            runInMainThread {
                cache.callReceivers(key, value)
            }
        }
    }
}
