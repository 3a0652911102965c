/*
 * Passes a loaded drawable to a ProgressBar under its asset name, and does nothing once the bar
 * has been garbage collected; the location argument is ignored.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import com.sellerex.id.ui.remoteassets.AssetLocation
import java.lang.ref.WeakReference

internal class DrawableLoadCallback(private val drawableName: String, private val barReference: WeakReference<ProgressBar>) : (Drawable, AssetLocation) -> Unit {
  override fun invoke(drawable: Drawable, location: AssetLocation) {
    val bar = barReference.get() ?: return
    bar.drawableLoaded(drawable, drawableName)
  }
}
