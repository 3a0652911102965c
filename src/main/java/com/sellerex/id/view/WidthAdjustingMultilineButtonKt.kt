/*
 * Checks a text Layout: whether any line but the last ends without a space, and how wide its
 * widest line is, or 0f when there are no lines.
 */
package com.sellerex.id.view

import android.text.Layout

internal fun anyLineHasInvalidBreak(layout: Layout): Boolean {
    for (i in 0 until layout.lineCount - 1) {
        if (layout.text[layout.getLineEnd(i) - 1] != ' ') {
            return true
        }
    }
    return false
}

internal fun getMaxLineWidth(layout: Layout): Float {
    return (0 until layout.lineCount).map(layout::getLineWidth).maxOrNull() ?: 0f
}
