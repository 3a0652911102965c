package com.sellerex.id.util

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Marks a run of Arabic text. Letter spacing would break the joined letters apart, so it is off
 * inside the run.
 */
class ArabicSpan : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }
}
