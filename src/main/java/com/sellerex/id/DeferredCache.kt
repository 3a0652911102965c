/*
 * Hands out one CompletableDeferred per key and app, so a caller can await a String that resolve
 * later supplies, and clear drops every app entry under a key.
 */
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
        val map = deferredCache.getOrPut(key) { ConcurrentHashMap() }
        var promise: CompletableDeferred<String>? = null
        // compute runs atomically for this app, so it either reuses a promise still held by the
        // soft reference or stores a fresh one when the reference is absent or cleared.
        map.compute(app) { _, ref ->
            promise = ref?.get()
            ref.takeIf { promise != null } ?: SoftReference(CompletableDeferred<String>().also { promise = it })
        }
        return promise!!
    }

    fun resolve(key: String, app: String, result: String) {
        deferredCache[key]?.get(app)?.get()?.complete(result)
    }
}
