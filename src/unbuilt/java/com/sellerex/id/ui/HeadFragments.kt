package com.sellerex.id.ui

import com.sellerex.id.util.getDp

internal object HeadFragments {

    /**
     * Both getters call getDp on every read instead of caching.
     */
    val narrowHeight: Float
        get() = getDp(64)

    val wideHeight: Float
        get() = getDp(150)
}
