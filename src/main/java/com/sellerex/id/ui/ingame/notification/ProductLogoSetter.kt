/*
 * Sets a bitmap on any plain ImageView through a callable object, with one shared instance in the
 * companion.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap
import android.widget.ImageView

internal class ProductLogoSetter: (ImageView, Bitmap) -> Unit {
    override fun invoke(imageView: ImageView, bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }

    companion object {
        val instance = ProductLogoSetter()
    }
}
