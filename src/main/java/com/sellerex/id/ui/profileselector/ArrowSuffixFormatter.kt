/*
 * Callable object that builds a SpannableStringBuilder holding the value followed by an arrow
 * bitmap from DrawableUtil, using the given TextView's context.
 */
package com.sellerex.id.ui.profileselector

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

import com.sellerex.id.util.DrawableUtil

object ArrowSuffixFormatter : (TextView, String) -> SpannableStringBuilder {
    override fun invoke(textView: TextView, value: String): SpannableStringBuilder {
        return buildTextWithArrow(textView, value)
    }

    /**
     * Appends two spaces to the text
     * and shows an arrow image over the last one
     */
    private fun buildTextWithArrow(textView: TextView, value: String): SpannableStringBuilder {
        // For "Hi" the builder holds "Hi  " with length 4, so the span below covers index 3 to 4
        // and the first space stays as a gap before the arrow.
        val spannableBuilder = SpannableStringBuilder().append(value).append("  ") // Append arrow space
        val context = textView.context
        // With no context, the text comes back with two plain trailing spaces.
        context?.let {
            val returnIndicator = DrawableUtil.getRegisterArrowBitmap(it)
            val imageSpan = ImageSpan(context, returnIndicator)
            spannableBuilder.setSpan(imageSpan, spannableBuilder.length - 1,
                spannableBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannableBuilder
    }
}
