/*
 * Merges maps left to right, so later keys win; an empty list throws.
 */
package com.sellerex.id.api

internal object MergeMapsReducer : Function1<List<Map<*, *>>, Map<*, *>> {
    override fun invoke(data: List<Map<*, *>>): Map<*, *> {
        return data.reduce { acc, next -> acc + next }
    }
}
