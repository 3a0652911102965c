/*
 * Typed readers on JSONObject that look up a RemoteConfigurationKey's string key. They return null
 * when the key is missing or holds a value of the wrong type.
 */
@file:JvmName("RemoteConfigurationKt")

package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns null when the key is absent or the value is not a Boolean, so a string such as "true"
 * also yields null.
 */
fun JSONObject.getBooleanOrNull(key: RemoteConfigurationKey): Boolean? {
    return (opt(key.key) as? Boolean)
}

fun JSONObject.getListOfIntegers(key: RemoteConfigurationKey): List<Int>? {
    val list = optJSONArray(key.key)?.let { jsonArray ->
        mutableListOf<Int>().also { list ->
            for (i in 0 until jsonArray.length()) {
                // getInt throws JSONException for an element it cannot convert, so one bad entry
                // fails the whole call instead of being skipped.
                list.add(jsonArray.getInt(i))
            }
        }
    }

    return list
}

fun JSONObject.getListOfListOfStrings(key: RemoteConfigurationKey): List<List<String>>? {
    val list = optJSONArray(key.key)?.let { jsonArray ->
        mutableListOf<List<String>>().also { list ->
            for (i in 0 until jsonArray.length()) {
                // Entries that are not arrays are skipped, inner elements that are not strings are
                // dropped, and an empty inner array gives an empty list.
                jsonArray.optJSONArray(i)?.let { jsonArray ->
                    list.add(
                        mutableListOf<String>().also { list ->
                            for (x in 0 until jsonArray.length()) {
                                (jsonArray.opt(x) as? String)?.let { list.add(it) }
                            }
                        }
                    )
                }
            }
        }
    }

    return list
}

fun JSONObject.getListOfStrings(key: RemoteConfigurationKey): List<String>? {
    return optJSONArray(key.key)?.let { jsonArray ->
        mutableListOf<String>().also { list ->
            for (i in 0 until jsonArray.length()) {
                (jsonArray.opt(i) as? String)?.let { list.add(it) }
            }
        }
    }
}

/**
 * Any params are appended to the key with underscores; MAX_PASSES with "a" and "b" reads
 * "maxPasses_a_b".
 */
fun JSONObject.getLongOrNull(key: RemoteConfigurationKey, vararg params: String): Long? {
    val keyObj = if (params.isEmpty()) {
        key.key
    } else {
        mutableListOf(key.key).apply { addAll(params) }.joinToString("_")
    }
    val numberObj = opt(keyObj)
    // An Int is widened to Long; a Double, a string or a missing value gives null.
    return when (numberObj) {
        is Int -> numberObj.toLong()
        is Long -> numberObj
        else -> null
    }
}
