/*
 * Maps every Int argument to a null replacements map; the companion object holds one reusable
 * instance.
 */
package com.sellerex.id.view

internal class NullTitleReplacementsFunction : (Int) -> Map<String, String>? {

    companion object {

        val instance = NullTitleReplacementsFunction()
    }

    override fun invoke(i: Int): Map<String, String>? {
        return null
    }
}
