package com.sellerex.id.view

/**
 * A list adapter that names the section of a position, shown in the FastScroll bubble.
 */
interface IndexedAdapter {
    fun getIndex(position: Int): String?
}
