/*
 * Turns a downloaded bitmap into a nine-patch drawable, using the view's resources, and sets it as
 * the background of the RoundedFrameLayout with id backgroundView.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap
import android.view.View

import com.sellerex.id.R
import com.sellerex.id.drawable.NinePatchBitmapFactory
import com.sellerex.id.view.RoundedFrameLayout

internal object BackgroundViewBackgroundSetter : Function2<View, Bitmap, Unit> {
    override fun invoke(view: View, bitmap: Bitmap) {
        view.findViewById<RoundedFrameLayout>(R.id.backgroundView).background = NinePatchBitmapFactory.createNinePatchDrawable(view.resources, bitmap)
    }
}
