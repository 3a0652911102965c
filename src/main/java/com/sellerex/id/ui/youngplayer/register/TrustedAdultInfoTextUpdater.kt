/*
 * Hides the info view when the text is empty and shows it otherwise, then returns the same text
 * for the caller to use.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import android.widget.TextView

internal object TrustedAdultInfoTextUpdater : (TextView, String) -> String {
    override fun invoke(textView: TextView, value: String): String {
        textView.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
        return value
    }
}
