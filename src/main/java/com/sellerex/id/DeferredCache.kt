package com.sellerex.id

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

object DeferredCache {

    private val deferredCache =
        ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>>()

    fun clear(key: String) {
        deferredCache.remove(key)?.clear()
    }

    fun getDeferredPromise(
        key: String,
        app: String,
    ): CompletableDeferred<String> {
        var map = deferredCache[key]
        if (map == null) {
            map = ConcurrentHashMap()
            deferredCache[key] = map
        }
        // The soft reference lets a promise no caller still holds be reclaimed. A fresh promise
        // then replaces it.
        map[app]?.get()?.let { promise ->
            return promise
        }
        val promise = CompletableDeferred<String>()
        map[app] = SoftReference(promise)
        return promise
    }

    fun resolve(key: String, app: String, result: String) {
        // Does nothing when no live promise exists. An already completed promise keeps its first
        // result.
        deferredCache[key]?.get(app)?.get()?.complete(result)
    }
}
