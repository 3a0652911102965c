package com.sellerex.id.util

/**
 * One list row; its layout resource is also its view type in [RowAdapter].
 */
interface Row {
    val layoutResId: Int

    fun isTheSame(other: Row): Boolean

    fun areContentsTheSame(other: Row): Boolean
}
