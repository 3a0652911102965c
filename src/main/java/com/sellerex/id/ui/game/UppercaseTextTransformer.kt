package com.sellerex.id.ui.game

import android.widget.TextView
import com.sellerex.id.SupercellId

/**
 * Transformer that uppercases text.
 */
private val UPPERCASE_TEXT_TRANSFORMER = { _: TextView, text: String ->
    text.uppercase(SupercellId.sharedServices.configuration.locale)
}
