/*
 * Puts a downloaded bitmap into the view's iconView ImageView, and does nothing if the layout has
 * no such view.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.sellerex.id.R

internal object IconSetter : Function2<View, Bitmap, Unit> {
    override fun invoke(view: View, bitmap: Bitmap) {
        view.findViewById<ImageView>(R.id.iconView)?.setImageBitmap(bitmap)
    }
}
