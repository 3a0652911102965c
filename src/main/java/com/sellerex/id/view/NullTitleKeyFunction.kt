/*
 * Maps every Int argument to null, with one shared instance kept in the companion object.
 */
package com.sellerex.id.view

internal class NullTitleKeyFunction : (Int) -> String? {

    companion object {

        val instance = NullTitleKeyFunction()
    }

    override fun invoke(i: Int): String? {
        return null
    }
}
