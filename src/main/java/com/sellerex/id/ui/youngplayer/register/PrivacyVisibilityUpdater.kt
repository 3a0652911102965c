/*
 * Shows the privacy text view only when its text is non-empty; GONE also frees its layout space.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import android.widget.TextView

internal object PrivacyVisibilityUpdater: (TextView, CharSequence) -> Unit {
    override fun invoke(textView: TextView, value: CharSequence) {
        textView.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
