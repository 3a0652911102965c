/*
 * Turns a named JSON object of language-keyed strings into a localisation map.
 */
@file:JvmName("IdShopProductKt")

package com.sellerex.id.model

import org.json.JSONObject
import java.util.Locale

internal fun JSONObject.getLocalisationsMap(name: String): Map<String, String> = getJSONObject(name)
        .let { jsonObject ->
            jsonObject.keys().asSequence().associate {
                // Keys are lowercased and "ch" and "cht" are renamed; keys that then collide keep
                // the last value.
                val lang = when (val lang = it.lowercase(Locale.ENGLISH)) {
                    "ch" -> "cn"
                    "cht" -> "cnt"
                    else -> lang
                }
                lang to jsonObject.getString(it)
            }
        }
