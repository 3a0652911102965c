/*
 * Builds a nine-patch drawable from a downloaded bitmap with the view's resources and sets it as
 * the background of the open button found in the given view.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Bitmap
import android.view.View

import com.sellerex.id.R
import com.sellerex.id.drawable.NinePatchBitmapFactory
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal object OpenButtonBackgroundSetter : Function2<View, Bitmap, Unit> {
    override fun invoke(view: View, bitmap: Bitmap) {
        view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton).background = NinePatchBitmapFactory.createNinePatchDrawable(view.resources, bitmap)
    }
}
