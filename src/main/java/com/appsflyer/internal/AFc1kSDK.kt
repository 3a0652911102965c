@file:JvmName("AFc1kSDK")

package com.appsflyer.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// Shared executor, created on first use.
private val sharedExecutor: Lazy<ExecutorService> = lazy { getCurrencyIso4217Code() }

/**
 * Get a [ScheduledExecutorService] with a single thread.
 */
fun getRevenue(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

/**
 * Get a [ScheduledExecutorService] with 1 core thread.
 */
fun getMonetizationNetwork(): ScheduledExecutorService = Executors.newScheduledThreadPool(1)

/**
 * Get an [ExecutorService] with up to 4 threads. Idle threads are released after 30 seconds.
 */
fun getCurrencyIso4217Code(): ExecutorService {
    val maxPoolSize = 4
    // The pool grows up to four threads; further submissions wait in the queue for a free thread.
    return ThreadPoolExecutor(maxPoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
        // Lets the pool shrink to zero threads when idle.
        allowCoreThreadTimeOut(true)
    }
}

/**
 * All callers share one pool, built once on first call.
 */
fun getMediationNetwork(): ExecutorService = sharedExecutor.value
