package com.sellerex.id.util

import android.content.res.Resources

/**
 * Pixels per dp, read from the resources given at setup.
 */
object OneDp {
    var px = 1f
        private set

    fun init(resources: Resources) {
        px = resources.displayMetrics.density
    }
}

val Number.dp: Float
    get() = toFloat() * OneDp.px
