/*
 * Appends the given text to the builder after passing it through bold().
 */
package com.sellerex.id.ui.remoteassets

import android.text.SpannableStringBuilder

internal object BoldAppender : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(text: String, sb: SpannableStringBuilder) {
        sb.append(text.bold())
    }
}
