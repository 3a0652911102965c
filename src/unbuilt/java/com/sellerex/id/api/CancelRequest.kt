package com.sellerex.id.api

import java.util.concurrent.CancellationException

import kotlinx.coroutines.t0_2

/**
 * Forwards the cancellation cause to continuation as the same exception instance, unwrapped.
 */
internal class CancelRequest(private val continuation: t0_2) : Function1<CancellationException, Unit> {
    override fun invoke(it: CancellationException) {
        continuation.c(it)
    }
}
