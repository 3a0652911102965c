/*
 * Callback that, given a cancellation exception, cancels the held job and passes that exception as
 * the cause.
 */
package com.sellerex.id.api

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

internal class CancelOnCancellationAlt(private val continuation: Job) : Function1<CancellationException, Unit> {
    override fun invoke(it: CancellationException) {
        continuation.cancel(it)
    }
}
