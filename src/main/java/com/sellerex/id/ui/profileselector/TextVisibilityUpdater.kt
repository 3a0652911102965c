package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView

/**
 * Shows the text view only when the value is not empty
 */
object TextVisibilityUpdater : (TextView, CharSequence) -> Unit {
    override operator fun invoke(view: TextView, value: CharSequence) {
        // GONE rather than INVISIBLE, so an empty value takes no layout space.
        view.visibility = if(value.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
