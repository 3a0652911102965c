package com.sellerex.id.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A span that changes the typeface to a given one, faking the bold and italic styles of the previous typeface
 * that the given one lacks.
 */
internal class CustomTypefaceSpan(private val typeface: Typeface): MetricAffectingSpan() {
    /**
     * Runs for both measuring and drawing, so measured width matches the faked styles that are
     * drawn.
     */
    private fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: Typeface.NORMAL
        // Styles the old typeface had that the new one lacks; old BOLD_ITALIC over a NORMAL
        // typeface fakes both.
        val fake = oldStyle and typeface.style.inv()
        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }
        if ((fake and Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right.
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(drawState: TextPaint) {
        apply(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }
}
