package com.sellerex.id.util

/**
 * Returns a map containing all non-null key-value pairs from the specified arrays of pairs.
 *
 * The returned map preserves the entry iteration order of the original arrays of pairs.
 *
 * If any of two pairs have the same key, the last pair overrides the former.
 */
fun <K, V> mapOfNotNull(vararg pairs: Pair<K, V>?): Map<K, V> =
    pairs.filterNotNull().toMap()

/**
 * Returns a map containing all key-value pairs from the specified arrays of pairs, except elements with null values.
 *
 * The returned map preserves the entry iteration order of the original arrays of pairs.
 *
 * If any of two pairs have the same key, the last pair overrides the former.
 */
fun <K, V>mapOfValueNotNull(vararg pairs: Pair<K, V?>): Map<K, V> =
    pairs.mapNotNull {
        if (it.second != null) {
            it.first to it.second!!
        } else {
            null
        }
    }
        .toMap()


/**
 * Returns a new map containing all key-value pairs from the original map and the given [optional map][map],
 * with value from the optional map in case of the same keys.
 *
 * The returned map preserves the entry iteration order of the original map. Those entries of another map
 * that are missing in the original map are added in the iteration order of the attached map.
 */
infix fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> =
    if (map == null) {
        this
    } else {
        this + map
    }
