package com.sellerex.id.ui.authentication

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.sellerex.id.ui.mainActivity

/**
 * The register link of the authentication screen: a tap opens the registration flow. The text keeps
 * the colour set by its own span and gets no underline.
 */
internal class RegisterButtonSpan(
    textView: TextView,
    context: Context,
    private val fragment: AuthenticationFragment,
    label: String
) : ClickableSpan() {

    override fun onClick(widget: View) {
        fragment.mainActivity?.apply {
            push(registerFlowBackStackEntry())
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
