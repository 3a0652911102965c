/*
 * Adds one argument to a Fragment's existing Bundle, or to a new one if it has none, and returns
 * the same Fragment so calls chain; a repeated key overwrites the earlier value.
 */
package com.sellerex.id.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

fun <T: Fragment> T.addArgument(key: String, value: Parcelable) : T {
    arguments = (arguments ?: Bundle()).also { it.putParcelable(key, value) }
    return this
}

fun <T: Fragment> T.addArgument(key: String, value: String) : T {
    arguments = (arguments ?: Bundle()).also { it.putString(key, value) }
    return this
}

fun <T: Fragment> T.addArgument(key: String, value: Int) : T {
    arguments = (arguments ?: Bundle()).also { it.putInt(key, value) }
    return this
}
