package com.sellerex.id.util

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.drawable.DropShadowDrawable
import com.sellerex.id.drawable.OuterShadow
import com.sellerex.id.drawable.addDropShadow
import kotlin.math.roundToInt

/**
 * Gives a list row the white card background of its place in a group: rounded and shadowed at the
 * group's ends, square in between. The margins space the groups apart.
 */
internal fun View.updateBackgroundAndShadow(roundTopCorners: Boolean, roundBottomCorners: Boolean, topMargin: Int, bottomMargin: Int) {
    updateRowBackground(this, roundTopCorners, roundBottomCorners, topMargin, bottomMargin, false)
}

internal fun updateBackgroundWithBorderAndShadow(view: View, roundTopCorners: Boolean, roundBottomCorners: Boolean, topMargin: Int, bottomMargin: Int) {
    updateRowBackground(view, roundTopCorners, roundBottomCorners, topMargin, bottomMargin, true)
}

private fun updateRowBackground(view: View, roundTopCorners: Boolean, roundBottomCorners: Boolean, topMargin: Int, bottomMargin: Int, border: Boolean) {
    val radius = DropShadowDrawable.getDEFAULT_CORNER_RADIUS()
    val top = if (roundTopCorners) radius else 0f
    val bottom = if (roundBottomCorners) radius else 0f
    val background = GradientDrawable().apply {
        setColor(ContextCompat.getColor(view.context, R.color.white))
        cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        if (border) setStroke(1.dp.roundToInt(), ContextCompat.getColor(view.context, R.color.gray91))
    }
    val shape = when {
        roundTopCorners && roundBottomCorners -> OuterShadow.Shape.FULL
        roundTopCorners -> OuterShadow.Shape.TOP
        roundBottomCorners -> OuterShadow.Shape.BOTTOM
        else -> OuterShadow.Shape.MIDDLE
    }
    // A recycled row may carry the shadow of another shape, so the background is set afresh.
    ViewCompat.setBackground(view, background)
    view.addDropShadow(cornerRadius = radius, shape = shape)
    view.marginLayoutParams?.let {
        it.topMargin = topMargin
        it.bottomMargin = bottomMargin
        view.requestLayout()
    }
}
