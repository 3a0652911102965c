package com.sellerex.id.util

@Suppress("NOTHING_TO_INLINE")
internal inline fun <K, V> mapOfNotNull(vararg pairs: Pair<K, V>?): Map<K, V> =
	pairs.filterNotNull().toMap()

/**
 * You can use this method like this:
 * mapOfValueNotNull("A" to null, "B" to B()) and you will receive {"B" to B()} map
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun <K, V> mapOfValueNotNull(vararg pairs: Pair<K, V?>): Map<K, V> =
	pairs.mapNotNull { pair -> pair.second?.let { pair.first to it } }.toMap()

@Suppress("NOTHING_TO_INLINE")
internal inline fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> {
	return if (map != null) this + map else this
}
