/*
 * Predicate that is true for any EditText; the email field passes it to hideKeyboardUnless when it
 * loses focus.
 */
package com.sellerex.id.ui.register

import android.view.View
import android.widget.EditText

internal object EmailFieldFilter : (View) -> Boolean {
    override operator fun invoke(view: View) = view is EditText
}
