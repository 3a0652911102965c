/*
 * Callback that receives the bitmap left after an image is cropped.
 */
package com.sellerex.id.ui.customprofileimage

import android.graphics.Bitmap

interface ImageCroppedListener {
    fun imageCropped(bitmap: Bitmap)
}
