package com.sellerex.id.view

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

/**
 * Keeps the view's padding while a background is set, exposing the wrapped background.
 */
internal class PaddedDrawable(
    drawable: Drawable?,
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : InsetDrawable(drawable, 0) {
    override fun getPadding(padding: Rect): Boolean {
        padding.set(left, top, right, bottom)
        return true
    }
}
