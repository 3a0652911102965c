/*
 * Builds a spannable string by calling replaceExpressions on the text with BoldAppender as the
 * appender.
 */
package com.sellerex.id.ui.remoteassets

import android.text.SpannableStringBuilder
import android.widget.TextView

internal object BoldReplacementFunction : (TextView, String) -> SpannableStringBuilder {
    override fun invoke(view: TextView, text: String): SpannableStringBuilder {
        return text.replaceExpressions(BoldAppender)
    }
}
