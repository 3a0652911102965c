/*
 * Adjusts TextViews for right-to-left and Arabic text and sets their typefaces. applyTypeface
 * stores the typeface and then calls applyFixes, which maps relative gravity to absolute gravity
 * on older platforms and attaches a TextWatcher. When all-caps is on and Arabic text appears, that
 * watcher turns the all-caps transformation off and upper-cases the text itself with the
 * configured locale. It also marks each Arabic run with an ArabicSpan.
 */
package com.sellerex.id.util

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.text.Annotation
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.SupercellId

/**
 * Matches one or more Arabic-block words, each joined to the next by exactly one of two separator
 * characters.
 */
private val regex = Regex("[\u0600-\u06FF]+([\u0020\u200C][\u0600-\u06FF]+)*", RegexOption.IGNORE_CASE)

/**
 * Relative gravity flags are honoured only from this API level, so below it applyFixes rewrites
 * them.
 */
private val isRtlSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

@SuppressLint("RtlHardcoded")
internal fun TextView.applyFixes() : TextView {
    if (!isRtlSupported) {
        replaceGravity(Gravity.START, Gravity.LEFT)
        replaceGravity(Gravity.END, Gravity.RIGHT)
    }

    addTextChangedListener(object : TextWatcher {
        private var isAllCaps: Boolean = false

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Records whether all-caps was on when Arabic appeared, so afterTextChanged can upper-case
        // the text itself.
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            if (sequence != null && regex.containsMatchIn(sequence) && TextViewCompatExtensions.isAllCaps(this@applyFixes)) {
                setAllCaps(false)
                isAllCaps = true
            }
        }

        override fun afterTextChanged(text: Editable?) {
            if (text == null) return

            // The annotation marks text that has already been processed, so a later callback that
            // finds it stops here.
            val hasApplied = text.getSpans(0, text.length, Annotation::class.java).any { it.key == "SupercellIdApplyFixes" }
            if (hasApplied) return

            text.setSpan(Annotation("SupercellIdApplyFixes", "true"), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // allCaps was switched off for Arabic text, so upper-case the text here
            if (isAllCaps) {
                val uppercase = text.toString().uppercase(SupercellId.sharedServices.configuration.locale)
                if (text.toString() != uppercase) {
                    // Replacing only when the case differs avoids an edit, and another watcher
                    // pass, for text that is already upper case.
                    text.replace(0, text.length, uppercase)
                }
            }

            // The match range is inclusive, so adding 1 to its end gives setSpan its exclusive
            // end.
            regex.findAll(text).forEach { match ->
                text.setSpan(ArabicSpan(), match.range.start, match.range.endInclusive + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    })
    return this
}

fun TextView.applyFont(fontRes: Int) {
    // getFont may return null, and applyTypeface accepts that.
    val typeface = ResourcesCompat.getFont(context, fontRes)
    applyTypeface(typeface)
}

fun TextView.applyTypeface(typeface: Typeface?) {
    this.typeface = typeface
    applyFixes()
}

private fun TextView.replaceGravity(flag: Int, newGravity: Int) {
    // Kotlin reads this as (gravity and flag) == flag, so all bits of flag must be set.
    if (gravity and flag == flag) {
        // The xor clears the relative flag's bits and the or sets the absolute ones, so
        // START|CENTER_VERTICAL becomes LEFT|CENTER_VERTICAL.
        gravity = gravity xor flag or newGravity
    }
}
