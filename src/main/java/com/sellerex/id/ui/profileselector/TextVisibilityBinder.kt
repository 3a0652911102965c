package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView

// Hide empty text views
private val textVisibilityBinder = { view: TextView, text: CharSequence ->
    view.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
}
