/*
 * Turns the callback-based getDrawable lookup into a Deferred that completes with the named
 * asset's bitmap, or fails with Resources.NotFoundException naming the asset when the drawable is
 * null or not a BitmapDrawable.
 */
package com.sellerex.id.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.ui.remoteassets.LocalAssets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal fun LocalAssets.getBitmap(name: String): Deferred<Bitmap> {
    val deferred = CompletableDeferred<Bitmap>()
    getDrawable(name) { drawable, _ ->
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null) {
            deferred.complete(bitmap)
        } else {
            deferred.completeExceptionally(Resources.NotFoundException("$name not found"))
        }
    }
    // Returned possibly incomplete; if getDrawable never invokes its callback, the Deferred never
    // completes.
    return deferred
}
