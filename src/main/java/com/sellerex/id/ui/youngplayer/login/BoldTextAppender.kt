/*
 * Appends one text piece in bold; InfoLabelFormatter hands it to replaceExpressions to style the
 * info label.
 */
package com.sellerex.id.ui.youngplayer.login

import android.text.SpannableStringBuilder

import com.sellerex.id.ui.remoteassets.bold

internal object BoldTextAppender: (String, SpannableStringBuilder) -> Unit {
    override fun invoke(text: String, result: SpannableStringBuilder) {
        result.append(text.bold())
    }
}
