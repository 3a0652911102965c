/*
 * Reads JSON values without throwing: a missing key, an out-of-range index or a value of the wrong
 * type gives null.
 */
package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * opt returns the JSONObject.NULL marker for an explicit JSON null, so that marker is turned into
 * null.
 */
fun JSONObject.getOrNull(name: String): Any? = opt(name).takeIf { it != JSONObject.NULL }

/**
 * The value must be held as a String; numbers are not converted.
 */
fun JSONObject.getStringOrNull(name: String): String? = opt(name) as? String

/**
 * Only values held as Int match, so a Long such as 3000000000 gives null.
 */
fun JSONObject.getIntOrNull(name: String): Int? = opt(name) as? Int

/**
 * A value held as Int is widened to Long.
 */
fun JSONObject.getLongOrNull(name: String): Long? = opt(name).let {
    when (it) {
        is Long -> it
        is Int -> it.toLong()
        else -> null
    }
}

fun JSONObject.getBooleanOrNull(name: String): Boolean? = opt(name) as? Boolean

/**
 * Int and Long values are widened; a numeric string gives null.
 */
fun JSONObject.getDoubleOrNull(name: String): Double? = opt(name).let {
    when (it) {
        is Double -> it
        is Int -> it.toDouble()
        is Long -> it.toDouble()
        else -> null
    }
}

/**
 * opt returns null when the value is not a JSONObject.
 */
fun JSONObject.getJSONObjectOrNull(name: String): JSONObject? = optJSONObject(name)

fun JSONObject.getJSONArrayOrNull(name: String): JSONArray? = optJSONArray(name)

fun JSONArray.getOrNull(index: Int): Any? = opt(index).takeIf { it != JSONObject.NULL }

fun JSONArray.getStringOrNull(index: Int): String? = opt(index) as? String

fun JSONArray.getIntOrNull(index: Int): Int? = opt(index) as? Int

fun JSONArray.getLongOrNull(index: Int): Long? = opt(index).let {
    when (it) {
        is Long -> it
        is Int -> it.toLong()
        else -> null
    }
}

fun JSONArray.getBooleanOrNull(index: Int): Boolean? = opt(index) as? Boolean

fun JSONArray.getDoubleOrNull(index: Int): Double? = opt(index).let {
    when (it) {
        is Double -> it
        is Int -> it.toDouble()
        is Long -> it.toDouble()
        else -> null
    }
}

fun JSONArray.getJSONObjectOrNull(index: Int): JSONObject? = optJSONObject(index)

fun JSONArray.getJSONArrayOrNull(index: Int): JSONArray? = optJSONArray(index)
