/*
 * Shows a downloaded bitmap in the view's background icon ImageView, and does nothing if the
 * layout has no such view.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.sellerex.id.R

internal object BackgroundIconSetter : Function2<View, Bitmap, Unit> {
    override fun invoke(view: View, bitmap: Bitmap) {
        view.findViewById<ImageView>(R.id.backgroundIconView)?.setImageBitmap(bitmap)
    }
}
