package com.sellerex.id.drawable

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlin.math.roundToInt

/**
 * Wraps the current background with a shadow. Nothing happens if it is already wrapped, which
 * avoids stacking shadows, or if no shadow drawable is produced.
 */
internal fun View.addDropShadow(
    color: Int = DropShadowDrawable.DEFAULT_COLOR,
    blur: Float = DropShadowDrawable.getDEFAULT_BLUR(),
    dY: Float = DropShadowDrawable.getDEFAULT_D_Y(),
    cornerRadius: Float = DropShadowDrawable.getDEFAULT_CORNER_RADIUS(),
    shape: OuterShadow.Shape = OuterShadow.Shape.FULL
) {
    // Scaled blur size used for the outer shadow
    val blurSize = blur * 1.4f
    val shadowBackground = OuterShadow.getDrawable(resources, color, blurSize, cornerRadius, shape)
    if (shadowBackground != null && background !is DropShadowDrawable) {
        // dY moves the shadow down by shrinking the top margin and growing the bottom one. With
        // the defaults, blur 8dp gives blurSize 11.2dp; the sides get 5.6dp, the top 2.6dp and the
        // bottom 8.6dp, each rounded to the nearest pixel.
        val sides = (blurSize / 2f).roundToInt()
        val top = when (shape) {
            OuterShadow.Shape.FULL, OuterShadow.Shape.TOP -> (blurSize / 2f - dY).roundToInt()
            else -> 0
        }
        val bottom = when (shape) {
            OuterShadow.Shape.FULL, OuterShadow.Shape.BOTTOM -> (blurSize / 2f + dY).roundToInt()
            else -> 0
        }

        ViewCompat.setBackground(
            this,
            DropShadowDrawable(
                background, shadowBackground, sides, sides, top, bottom
            )
        )
    }
}

internal fun View.updateBackground(drawable: Drawable?) {
    // Swaps only the inner drawable so an existing shadow is kept.
    if (background is DropShadowDrawable) {
        (background as DropShadowDrawable).setDrawable(drawable)
    } else {
        ViewCompat.setBackground(this, drawable)
    }
}

internal fun View.updateBackgroundResource(resId: Int) {
    updateBackground(ContextCompat.getDrawable(context, resId))
}
