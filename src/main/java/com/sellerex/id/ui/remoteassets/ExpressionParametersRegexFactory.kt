/*
 * Builds the regex for a single ${name:params} token.
 */
package com.sellerex.id.ui.remoteassets

internal object ExpressionParametersRegexFactory : () -> Regex {
    override fun invoke(): Regex {
        // Group 1 takes letters only, and group 2 may be empty, so "${bold}" gives "bold" and "".
        return Regex("""\$\{([a-zA-Z]+):?([^\}]*)\}""")
    }
}
