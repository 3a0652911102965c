/*
 * Receives the terms URL once it has loaded and sets the fragment's terms text with that URL as a
 * link span. The fragment is held only weakly, so nothing happens if the fragment has been
 * collected, has no view, or lacks the TextView.
 */
package com.sellerex.id.ui.register

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned

import java.lang.ref.WeakReference

/**
 * Called by the [SharedServices.localAssets] after it has loaded the URL for Terms.
 */
internal class TermsLinkCallback(
    private val reference: WeakReference<RegisterEnterEmailPageFragment>
) : (String) -> Unit {
    override fun invoke(url: String) {
        reference.get()?.view
            ?.findViewById<TextView?>(R.id.termsTextView)
                ?.setTextKeyLinkSpanned("register_terms_text", URLSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
