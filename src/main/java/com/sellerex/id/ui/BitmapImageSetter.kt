package com.sellerex.id.ui

import android.graphics.Bitmap
import android.widget.ImageView

import com.sellerex.id.R

// Shows the loaded QR code bitmap in the fragment's image view
internal object BitmapImageSetter : (QrCodeDialogFragment, Bitmap) -> Unit {
    /**
     * Does nothing if the layout lacks qr_code_view; requireView throws once the view is gone.
     */
    override fun invoke(fragment: QrCodeDialogFragment, bitmap: Bitmap) {
        fragment.requireView().findViewById<ImageView?>(R.id.qr_code_view)?.setImageBitmap(bitmap)
    }
}
