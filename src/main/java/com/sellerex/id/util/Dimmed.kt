package com.sellerex.id.util

import androidx.appcompat.widget.AppCompatButton

/**
 * The setter form the screens call. A dimmed button stays enabled; only its text fades (isDimmed).
 */
internal fun AppCompatButton.setDimmed(dimmed: Boolean) {
    isDimmed = dimmed
}
