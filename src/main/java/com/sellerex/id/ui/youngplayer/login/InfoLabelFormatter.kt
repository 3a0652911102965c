/*
 * Formats the info label: empty text hides the view and any other text shows it, and the text's
 * expressions are filled in through BoldTextAppender, so those parts come out bold.
 */
package com.sellerex.id.ui.youngplayer.login

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.sellerex.id.ui.remoteassets.replaceExpressions

internal object InfoLabelFormatter: (TextView, String) -> SpannableStringBuilder {
    override fun invoke(textView: TextView, value: String): SpannableStringBuilder {
        textView.visibility = if (value.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return value.replaceExpressions(BoldTextAppender)
    }
}
