package com.sellerex.id.ui

import com.sellerex.id.util.dp

internal object HeadFragments {

    /**
     * Both getters convert dp on every read instead of caching.
     */
    val narrowHeight: Float
        get() = 64.dp

    val wideHeight: Float
        get() = 150.dp
}
