/*
 * Closes and drops the snapshot buffer and clears the snapshot bitmap, leaving the container with
 * no stored snapshot.
 */
package com.dralanix.uniwebview

internal object ResetSnapshotState : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        container.snapshotBuffer?.close()
        container.snapshotBuffer = null
        // Remove snapshot bitmap reference
        container.snapshotBitmap = null
    }
}
