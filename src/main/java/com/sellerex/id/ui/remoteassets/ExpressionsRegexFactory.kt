/*
 * Builds the regex for bracketed text followed by tokens.
 */
package com.sellerex.id.ui.remoteassets

internal object ExpressionsRegexFactory : () -> Regex {
    override fun invoke(): Regex {
        // "[Hi]${bold}${x:1}" gives group 1 "Hi" and group 2 holding both tokens.
        return Regex("""\[([^\[]+)\]((?:\$\{[a-zA-Z]+:?[^\}]*\})+)""")
    }
}
