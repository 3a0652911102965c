/*
 * Replaces a color's alpha with a 0 to 1 fraction, keeping its RGB; for example, 0.5 gives alpha
 * 128.
 */
package com.sellerex.id.util

import android.graphics.Color
import kotlin.math.roundToInt

internal fun Int.withAlpha(alpha: Float): Int {
    return Color.argb(
        (255 * alpha).roundToInt(),
        Color.red(this),
        Color.green(this),
        Color.blue(this)
    )
}
