/*
 * Memoizes one promise per key and calls fetch only when no live cached promise exists.
 */
package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

internal class PromiseCache<T>(val fetch: (id: String) -> Promise<T>) {
    /**
     * Soft references let the garbage collector drop cached promises under memory pressure, and
     * the next get then fetches again.
     */
    private val internalCache = ConcurrentHashMap<String, SoftReference<Promise<T>>>()

    @Synchronized operator fun get(key: String): Promise<T> {
        val cachedValue = internalCache[key]?.get()
        if (cachedValue != null) {
            return cachedValue
        }

        // fetch runs while the lock is held, and failed promises are cached the same as successful
        // ones.
        val promise = fetch(key)

        internalCache[key] = SoftReference(promise)

        return promise
    }

    @Synchronized fun clear() = internalCache.clear()
}
