/*
 * Appends one expression of the privacy notice. The text "game" becomes the localized game name as
 * plain text. Any other text becomes a link to the privacy URL from local assets, and
 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to it out of the link.
 */
package com.sellerex.id.ui.youngplayer.login

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan

import com.sellerex.id.SupercellId
import com.sellerex.id.util.appendText

internal object PrivacyLinkAppender: (String, SpannableStringBuilder) -> Unit {
    override fun invoke(text: String, result: SpannableStringBuilder) {
        when (text) {
            "game" -> result.append(SupercellId.sharedServices.configuration.instantGameLocalizedName)
            else -> result.appendText(
                text,
                URLSpan(SupercellId.sharedServices.localAssets.instantString("young_player_log_in_connect_privacy_url")),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
