/*
 * Runs asynchronous jobs and delivers only the result or failure of the newest one. delayedNext
 * waits before starting its job, so in a burst of calls only the last call's outcome is delivered.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class SwitchMapper<V>(
        val onSuccess: (V) -> Unit,
        val onFail: (Exception) -> Unit
) {
    private var latest: Deferred<V>? = null

    fun delayedNext(ms: Long, block: () -> Deferred<V>) {
        // Earlier delayed jobs are not cancelled; they still run after their delay, but their
        // results are dropped.
        next(GlobalScope.async {
            delay(ms)
            block().await()
        })
    }

    fun next(promise: Deferred<V>) {
        latest = promise
        // Only the most recently started promise may report its result
        promise.subscribeUiWith(this, { mapper, value ->
            if (mapper.latest == promise) {
                mapper.onSuccess(value)
            }
        }, { mapper, e ->
            if (mapper.latest == promise) {
                mapper.onFail(e)
            }
        })
    }
}
