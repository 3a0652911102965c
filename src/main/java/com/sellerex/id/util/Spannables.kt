/*
 * Extensions that append text to a SpannableStringBuilder and span exactly the appended range; the
 * typeface and color variant builds its spans and hands them to the vararg variant.
 */
package com.sellerex.id.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

fun SpannableStringBuilder.appendText(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    // The span starts at the length before appending, so adding "abc" after 5 characters covers 5
    // to 8.
    val oldLength = length
    append(text)
    setSpan(what, oldLength, length, flags)
    return this
}

fun SpannableStringBuilder.appendText(text: CharSequence, vararg what: Pair<Any, Int>): SpannableStringBuilder {
    val oldLength = length
    append(text)
    what.forEach { setSpan(it.first, oldLength, length, it.second) }
    return this
}

fun SpannableStringBuilder.appendText(text: CharSequence, typeface: Typeface?, color: Int?): SpannableStringBuilder {
    appendText(text, *listOfNotNull(
            typeface?.let { CustomTypefaceSpan(it) },
            color?.let { ForegroundColorSpan(it) }
    ).map { it to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE }.toTypedArray())
    return this
}
