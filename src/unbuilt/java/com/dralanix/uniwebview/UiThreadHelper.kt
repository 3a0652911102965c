package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import logging.Logger

/**
 * Make sure the given function to be executed on the Ui main thread of Android.
 * The function must accept a callback id key for reporting

 * @param key The callback id.
 * @param function The function to run on Unity UI thread.
 */
internal fun uithread(key: String, function: (String) -> Unit) =
    UnityPlayer.currentActivity.runOnUiThread { function(key) }

/**
 * Fire-and-forget. On the UI thread, runOnUiThread runs the function immediately instead of
 * posting it.
 */
internal fun uithread(function: () -> Unit) =
    UnityPlayer.currentActivity.runOnUiThread(function)

/**
 * A key extension function for blocking calling [uithread] and wait until it finishes.
 * It will catch any exception while waiting and log it.
 * It will also block at most 5 seconds if the execution hangs.
 *
 * @param key The callback id (A.K.A, js string identifier).
 * @param function The function to run on Unity UI thread.
 * @return The return value of function. It can be nullable.
 */
internal fun uithreadWait(key: String, function: (String) -> Any?): Any? {
    // The latch is counted down only after function returns. If function throws, the wait runs to
    // the timeout.
    val latch = CountDownLatch(1)
    var result: Any? = null
    // result is written on the UI thread and read here after the wait.
    uithread(key) { identifier ->
        result = function(identifier)
        latch.countDown()
    }

    try {
        // Waits at most 5000 ms, and the timeout flag is ignored. A late or hung function yields
        // null instead of an error.
        latch.await(5000, TimeUnit.MILLISECONDS)
    } catch (exception: Exception) {
        // An interrupted wait is only logged, and whatever result holds is returned.
        Logger.instance.log(4, "Exception detected: ${exception.message}")
    }
    return result
}

/**
 * A key extension function for blocking calling [uithread] and wait until it finishes.
 * It will catch any exception while waiting and log it.
 * It will also block at most 5 seconds if the execution hangs.
 *
 * @param function The function to run on Unity UI thread.
 * @return The return value of function. It can be nullable.
 */
internal fun uithreadWait(function: () -> Any?): Any? {
    // Same contract as the keyed overload: at most 5000 ms, and null on timeout.
    val latch = CountDownLatch(1)
    var result: Any? = null
    uithread {
        result = function()
        latch.countDown()
    }

    try {
        latch.await(5000, TimeUnit.MILLISECONDS)
    } catch (exception: Exception) {
        Logger.instance.log(4, "Exception detected: ${exception.message}")
    }
    return result
}
