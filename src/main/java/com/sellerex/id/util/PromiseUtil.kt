/*
 * Adds promise-style chaining on top of kotlinx.coroutines Deferred values, and most helpers start
 * their own coroutine in GlobalScope, so no caller scope cancels them. Transforming helpers such
 * as then, thenAsync, mapFail and thenFail return a new Deferred that fails when the source fails.
 * Callback helpers such as success, fail and always hand back the same receiver, so a chain
 * continues without waiting for the callback. The Ui variants run their blocks on
 * Dispatchers.Main, and the others use Dispatchers.Unconfined or the default dispatcher.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

fun <T, R> Deferred<T>.then(block: (T) -> R): Deferred<R> {
    // Unconfined runs block on whichever thread resumed the await, with no thread switch. A
    // failure of the source or of block fails the returned Deferred.
    return GlobalScope.async(Dispatchers.Unconfined) {
        block(await())
    }
}

fun <T> Deferred<T>.fail(block: (Exception) -> Unit): Deferred<T> {
    // CancellationException extends Exception, so cancelling the source also reaches block here,
    // which onCancel depends on.
    GlobalScope.launch {
        try {
            await()
        } catch (e: Exception) {
            block(e)
        }
    }
    return this
}

fun <T> Deferred<T>.always(block: () -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            await()
        } catch (e: Exception) {
            // Failures are ignored, the block runs either way
        } finally {
            block()
        }
    }
    return this
}

fun <V> Deferred<V>.onCancel(block: (CancellationException) -> Unit): Deferred<V> {
    // Filters the shared fail path, so block sees only cancellations and never ordinary errors.
    return fail { e ->
        if (e is CancellationException) {
            block(e)
        }
    }
}

fun <T> Deferred<T>.subscribe(success: (T) -> Unit, fail: (Exception) -> Unit, onComplete: (() -> Unit)? = null) {
    GlobalScope.launch {
        try {
            // If success itself throws, that exception is passed to fail as well, and onComplete
            // runs after whichever callback ran.
            success(await())
        } catch (e: Exception) {
            fail(e)
        } finally {
            onComplete?.invoke()
        }
    }
}

fun <T, R> Deferred<T>.thenUi(block: (T) -> R): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) {
        block(await())
    }
}

fun <C, V> Deferred<V>.subscribeUiWith(
    target: C,
    success: ((C, V) -> Unit)? = null,
    fail: ((C, Exception) -> Unit)? = null,
    always: ((C) -> Unit)? = null
): Deferred<V> {
    // The weak reference lets target be garbage collected while the promise is pending; once it is
    // collected, each callback is silently skipped.
    val t = WeakReference(target)
    GlobalScope.launch(Dispatchers.Main) {
        try {
            val value = await()
            t.get()?.let {
                success?.invoke(it, value)
            }
        } catch (e: Exception) {
            t.get()?.let {
                fail?.invoke(it, e)
            }
        } finally {
            t.get()?.let {
                always?.invoke(it)
            }
        }
    }
    return this
}

fun <C, V> Deferred<V>.successUiWith(target: C, block: (C, V) -> Unit): Deferred<V> {
    val t = WeakReference(target)
    // Delegates to successUi, so block runs on the main thread and failures are ignored.
    return successUi { value ->
        t.get()?.let {
            block(it, value)
        }
    }
}

fun <C, V> Deferred<V>.failUiWith(target: C, block: (C, Exception) -> Unit): Deferred<V> {
    val t = WeakReference(target)
    return failUi { exception ->
        t.get()?.let {
            block(it, exception)
        }
    }
}

fun <T> all(vararg promises: Deferred<T>): Deferred<List<T>> {
    return GlobalScope.async {
        // Awaits in list order, so results match input order. For example, if b fails at once but
        // a takes five seconds, all(a, b) fails with b's error only after a succeeds. Empty input
        // gives an empty list.
        promises.map { it.await() }
    }
}

fun <T> all(promises: Collection<Deferred<T>>): Deferred<List<T>> {
    return GlobalScope.async {
        promises.map { it.await() }
    }
}

fun <T1, T2> both(promise1: Deferred<T1>, promise2: Deferred<T2>): Deferred<Pair<T1, T2>> {
    return GlobalScope.async {
        // promise1 is awaited first, so a failure of promise2 surfaces only after promise1
        // succeeds.
        promise1.await() to promise2.await()
    }
}

fun <T> deferred(): CompletableDeferred<T> {
    return CompletableDeferred()
}

fun <T> Deferred<T>.alwaysUi(block: () -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (e: Exception) {
            // Failures are ignored, the block runs either way
        } finally {
            block()
        }
    }
    return this
}

fun <T> Deferred<T>.failUi(block: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (e: Exception) {
            block(e)
        }
    }
    return this
}

// Result of an already completed promise, or null if it is still pending or failed
val <T> Deferred<T>.value: T?
    get() = if (isCompleted) {
        // This is reached only after isCompleted, so await returns without suspending. A failure
        // or cancellation yields null, which looks the same as a completed null value.
        runBlocking {
            try {
                await()
            } catch (e: Exception) {
                null
            }
        }
    } else {
        null
    }

fun <V> Deferred<V>.mapFail(transform: (Exception) -> V): Deferred<V> {
    return GlobalScope.async(Dispatchers.Unconfined) {
        try {
            await()
        } catch (e: Exception) {
            // The value returned by transform replaces the failure as a success, and a successful
            // source passes through unchanged.
            transform(e)
        }
    }
}

fun <V> Deferred<V>.nullAfter(millis: Long): Deferred<V?> {
    return GlobalScope.async(Dispatchers.Unconfined) {
        // On timeout the result is null, but the source keeps running because only this await is
        // cancelled. A millis of zero or less gives null at once.
        withTimeoutOrNull(millis) {
            await()
        }
    }
}

fun ofDelay(millis: Long): Deferred<Unit> {
    return GlobalScope.async {
        delay(millis)
    }
}

fun <T> ofFail(e: Exception): Deferred<T> {
    val result = CompletableDeferred<T>()
    result.completeExceptionally(e)
    return result
}

fun <T> ofSuccess(value: T): Deferred<T> {
    return CompletableDeferred(value)
}

/**
 * Only the first completion counts, so later reject or resolve calls on the same deferred are
 * ignored.
 */
fun <V> CompletableDeferred<V>.reject(exception: Exception) {
    completeExceptionally(exception)
}

fun <V> CompletableDeferred<V>.resolve(value: V) {
    complete(value)
}

fun <T> Deferred<T>.success(block: (T) -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            // Exceptions from the source and from block are both swallowed.
            block(await())
        } catch (e: Exception) {
            // Failures are ignored
        }
    }
    return this
}

fun <T> Deferred<T>.successUi(block: (T) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            block(await())
        } catch (e: Exception) {
            // Failures are ignored
        }
    }
    return this
}

fun <T> task(block: () -> T): Deferred<T> {
    return GlobalScope.async {
        // block runs on the default dispatcher, and if it throws, the returned Deferred fails.
        block()
    }
}

fun <T, R> Deferred<T>.thenAsync(block: (T) -> Deferred<R>): Deferred<R> {
    return GlobalScope.async(Dispatchers.Unconfined) {
        // Waits for the source, then for the inner Deferred from block, so the result completes
        // with the inner value or its failure.
        block(await()).await()
    }
}

fun <T, R> Deferred<T>.thenAsyncUi(block: (T) -> Deferred<R>): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) {
        block(await()).await()
    }
}

fun <V> Deferred<V>.thenFail(transform: (Exception) -> Exception): Deferred<V> {
    return GlobalScope.async(Dispatchers.Unconfined) {
        try {
            await()
        } catch (e: Exception) {
            // Rethrowing here makes the returned Deferred fail with the transformed exception
            // instead of the original.
            throw transform(e)
        }
    }
}
