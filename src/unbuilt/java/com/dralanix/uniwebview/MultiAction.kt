/*
 * Runs one of three unrelated tasks chosen by kind, casting the untyped argument and value to the
 * types that task needs. Kind 0 stores a container snapshot, kind 1 records a failure on a
 * StoreHandle and closes its connection, and any other kind builds a FileConnection from a
 * StorageSpec config and a File.
 */
package com.dralanix.uniwebview

import android.graphics.Rect
import datastore.FailedState
import datastore.FileConnection
import datastore.StoreHandle
import storage.StorageSpec
import java.io.File

internal class MultiAction(private val value: Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(container: Any?): Any? {
        return when(kind) {
            0 -> {
                container as WebViewContainer
                val rect = value as Rect?
                val contentView = container.contentView
                // Failed to capture snapshot if content view has no bounds (height > 0 and width > 0)
                if (contentView.height > 0 && contentView.width > 0) {
                    val snapshot = container.takeSnapshot(rect)
                    // A zero-size view skips this, so an earlier snapshotBitmap stays in place.
                    container.snapshotBitmap = snapshot
                }
                Unit
            }
            1 -> {
                container as Throwable?
                val continuation = value as StoreHandle
                if (container != null) {
                    // A null throwable leaves the state untouched; the connection close below
                    // still runs.
                    val deferred = FailedState(container)
                    continuation.stateHolder.update(deferred)
                }
                // Only close the connection if it was ever created
                if (continuation.connectionLazy.isInitialized()) continuation.connectionLazy.value.close()
                Unit
            }
            else -> {
                container as File
                FileConnection((value as StorageSpec).config, container)
            }
        }
    }
}
