/*
 * Cancels the wrapped Deferred with the cause it receives, so that job sees the same
 * CancellationException.
 */
package com.sellerex.id.api

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred

internal class JobCancelAction(private val deferred: Deferred<*>) : (CancellationException) -> Unit {

    override fun invoke(cause: CancellationException) {
        deferred.cancel(cause)
    }
}
