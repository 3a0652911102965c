package com.sellerex.id.util

import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span that invokes the given callback when clicked.
 */
internal class CallbackSpan(val callback: () -> Unit): ClickableSpan() {
    /**
     * The clicked view is ignored; the callback runs on every click.
     */
    override fun onClick(widget: View) {
        callback()
    }
}
