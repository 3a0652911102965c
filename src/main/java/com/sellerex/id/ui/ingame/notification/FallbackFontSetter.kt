/*
 * Handles a failed typeface load by applying one fixed bundled font resource to the text view,
 * whatever the exception was.
 */
package com.sellerex.id.ui.ingame.notification

import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.util.applyFont

internal object FallbackFontSetter : Function2<TextView, Exception, Unit> {
    override fun invoke(textView: TextView, exception: Exception) {
        textView.applyFont(R.font.supercell_text_android_md)
    }
}
