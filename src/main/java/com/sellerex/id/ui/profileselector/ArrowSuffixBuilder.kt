/*
 * Appends two spaces to the text and, when the view has a context, draws a bottom-aligned arrow
 * bitmap over the last space.
 */
package com.sellerex.id.ui.profileselector

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.sellerex.id.util.DrawableUtil

private val arrowSuffixBuilder = { view: TextView, text: String ->
    SpannableStringBuilder().append(text).append("  ").also { builder ->
        view.context?.let { context ->
            val arrow = DrawableUtil.getRegisterArrowBitmap(context)
            val span = ImageSpan(context, arrow, ImageSpan.ALIGN_BOTTOM)
            // Only the final character is spanned, so the first space stays as a gap before the
            // arrow.
            builder.setSpan(span, builder.length - 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
