/*
 * Acts as an expression callback that appends a localized game name to a span builder, but only
 * when the expression is exactly game.
 */
package com.sellerex.id.util

import android.text.SpannableStringBuilder

internal class ExpressionReplacer(
    val game: String,
    val services: IdServices,
) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(p1: String, p2: SpannableStringBuilder) = appendGameName(p1, p2)

    fun appendGameName(expression: String, builder: SpannableStringBuilder) {
        // Any other expression, or a null lookup for game_name_ plus the game key, leaves the
        // builder unchanged.
        val gameName = if (expression == "game") services.localAssets.instantString("game_name_$game") else null
        if (gameName != null) {
            builder.append(gameName)
        }
    }
}
