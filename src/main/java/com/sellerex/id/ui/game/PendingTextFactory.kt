/*
 * Upper-cases pending text in the configured locale, and the text view is unused.
 */
package com.sellerex.id.ui.game

import android.widget.TextView
import com.sellerex.id.SupercellId

private object PendingTextFactory : (TextView, String) -> String {
    override fun invoke(view: TextView, text: String) =
        text.uppercase(SupercellId.sharedServices.configuration.locale)
}
