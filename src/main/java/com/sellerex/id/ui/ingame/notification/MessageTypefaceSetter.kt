/*
 * Applies a loaded typeface to a text view, first turning off all-caps so the text keeps its given
 * casing.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Typeface
import android.widget.TextView

import com.sellerex.id.util.applyTypeface

internal object MessageTypefaceSetter : Function2<TextView, Typeface, Unit> {
    override fun invoke(textView: TextView, typeface: Typeface) {
        textView.isAllCaps = false
        textView.applyTypeface(typeface)
    }
}
