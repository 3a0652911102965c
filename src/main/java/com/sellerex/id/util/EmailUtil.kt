package com.sellerex.id.util

import android.util.Patterns

object EmailUtil {

    fun isValidEmailAddress(email: String?): Boolean =
        email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Puts a zero-width space after each '@' and '.', so a long address wraps at those points.
     */
    fun toLineBreakHintsFormattedEmail(email: String): String =
        email.replace("@", "@\u200B").replace(".", ".\u200B")
}
