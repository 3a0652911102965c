/*
 * Runs one of two actions chosen by mode, casting its three untyped arguments to suit that mode.
 */
package com.dralanix.uniwebview

import callbacks.SendMessageLambda
import com.unity3d.player.UnityPlayer
import java.io.Serializable
import java.util.Objects
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class DualActionLambda(
    private val value: Serializable,
    private val action: Any?,
    private val latch: Any?,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // Mode 0 expects value to be a Ref.ObjectRef, action a function and latch a
            // CountDownLatch, so a thread waiting on the latch can read the result once countDown
            // runs.
            0 -> {
                // Store the action's result for the waiting thread, then release it.
                (value as Ref.ObjectRef<Any?>).element = (action as () -> Any?)()
                (latch as CountDownLatch).countDown()
            }
            else -> {
                // Any other mode treats value, action and latch as three strings for
                // SendMessageLauncher, and requireNonNull throws if there is no current activity.
                SendMessageLauncher(
                    Objects.requireNonNull(UnityPlayer.currentActivity),
                    value as String,
                    action as String,
                    latch as String,
                    SendMessageLambda(11),
                )
            }
        }
    }
}
