/*
 * Runs callbacks on the main thread, calling them at once when already there and otherwise posting
 * them to the main Looper.
 */
package com.sellerex.id.util

import android.os.Handler
import android.os.Looper

fun runInMainThread(action: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) {
        action.invoke()
    } else {
        Handler(mainLooper).post {
            action.invoke()
        }
    }
}

fun <T> Iterable<T>.forEachRunInMainThread(action: (T) -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) {
        this.forEach {
            action(it)
        }
    } else {
        // Each element is posted as its own message, so items run in iteration order but other
        // main-thread work may run between them.
        val handler = Handler(mainLooper)
        this.forEach {
            handler.post {
                action(it)
            }
        }
    }
}
