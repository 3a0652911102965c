/*
 * Accepts a view only when it is an EditText; passed to hideKeyboardUnless.
 */
package com.sellerex.id.ui.youngplayer.login

import android.view.View
import android.widget.EditText

internal object EditTextFilter: (View) -> Boolean {
    override fun invoke(v: View): Boolean {
        return v is EditText
    }
}
