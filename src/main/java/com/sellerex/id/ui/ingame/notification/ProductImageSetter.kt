/*
 * Shows a bitmap in a shapeable image view through a function object whose single shared instance
 * lives in the companion.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap

import com.google.android.material.imageview.ShapeableImageView

internal class ProductImageSetter: (ShapeableImageView, Bitmap) -> Unit {
    override fun invoke(imageView: ShapeableImageView, bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }

    companion object {
        val instance = ProductImageSetter()
    }
}
