/*
 * Puts a given bitmap into a shapeable image view as a callable object, with one shared instance
 * kept in the companion.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap

import com.google.android.material.imageview.ShapeableImageView

internal class ProductBackgroundSetter: (ShapeableImageView, Bitmap) -> Unit {
    override fun invoke(imageView: ShapeableImageView, bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }

    companion object {
        val instance = ProductBackgroundSetter()
    }
}
