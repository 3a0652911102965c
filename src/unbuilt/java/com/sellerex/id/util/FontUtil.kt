/*
 * Adds a TextWatcher to a TextView that, when the text has a regex match, moves all-caps from the
 * view into the text and marks each match with an ArabicSpan. applyFont and applyTypeface set the
 * typeface and then install this watcher.
 */
package com.sellerex.id.util

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Annotation
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.SupercellId

private val regex = "".toRegex(RegexOption.IGNORE_CASE)
private val isRtlSupported = true

@SuppressLint("RtlHardcoded")
fun TextView.applyFixes(): TextView {
    if (!isRtlSupported) {
        replaceGravity(Gravity.START, Gravity.LEFT)
        replaceGravity(Gravity.END, Gravity.RIGHT)
    }
    // onTextChanged only records the caps state, and the edits happen in afterTextChanged, where
    // the Editable may be changed.
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s?.contains(regex) != true) return

            // Caps are applied to the text itself instead of by the view
            if (TextViewCompatExtensions.isAllCaps(this@applyFixes)) {
                this@applyFixes.setAllCaps(false)
                isAllCaps = true
            }
        }

        // Set once the view's own caps were switched off, and never cleared by this watcher.
        private var isAllCaps = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            if (s == null) return
            val annotations = s.getSpans(0, s.length, Annotation::class.java).toList()
            // Text that carries the marker annotation is treated as already handled and left
            // unchanged.
            if (annotations.any { it.key == "SupercellIdApplyFixes" }) {
                return // this is programmatic change
            }
            s.setSpan(Annotation("SupercellIdApplyFixes", "true"), 0, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            if (isAllCaps) {
                // In all cases we check that setting of any text
                // will be uppercase in this TextView
                val uppercase = s.toString().toUpperCase(SupercellId.sharedServices.configuration.locale)
                if (s.toString() != uppercase) {
                    s.replace(0, s.length, uppercase)
                }
            }

            regex.findAll(s).forEach {
                // The span end is exclusive, so one is added to the inclusive end of the range.
                s.setSpan(ArabicSpan(), it.range.first, it.range.last + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    })
    return this
}

fun TextView.applyFont(@FontRes id: Int) {
    applyTypeface(ResourcesCompat.getFont(context, id))
}

fun TextView.applyTypeface(typeface: Typeface?) {
    this.typeface = typeface
    applyFixes()
}

private fun TextView.replaceGravity(target: Int, replacement: Int) {
    // Only when every bit of target is set are those bits cleared and the bits of replacement
    // added.
    if (gravity and target == target) {
        gravity = (gravity xor target) or replacement
    }
}
