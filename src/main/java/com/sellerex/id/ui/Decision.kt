package com.sellerex.id.ui

/**
 * The button pressed in a DecisionDialogFragment.
 */
enum class Decision {
    POSITIVE,
    NEGATIVE
}
