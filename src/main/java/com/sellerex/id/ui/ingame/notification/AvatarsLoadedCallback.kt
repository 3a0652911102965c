/*
 * Fills a localized message on a TextView once an optional avatars drawable is ready: it fetches
 * the heading string, substitutes expressions from the given map, colours it black and stores it
 * in the shared params map. When a drawable is present it is scaled to an 18dp line height and
 * stored as an inline image. The view is held weakly, so nothing is written if it is gone.
 */
package com.sellerex.id.ui.ingame.notification

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.appendText
import com.sellerex.id.util.dp

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

internal class AvatarsLoadedCallback(
    private val headingKey: String,
    private val weakView: WeakReference<TextView>,
    private val expressions: Map<String, String>,
    private val params: MutableMap<String, CharSequence>,
    private val messageKey: String
) : (Drawable?) -> Unit {
    override fun invoke(avatarsImage: Drawable?) {
        SupercellId.sharedServices.localAssets.getString(headingKey) { headingString ->
            val statelessView = weakView.get()
            // The heading arrives in a callback, so the view may have been released by then.
            if (statelessView != null) {
                params["heading"] = SpannableStringBuilder().appendText(
                    headingString.replaceExpressions { text, output ->
                        expressions[text]?.let(output::append)
                    },
                    ForegroundColorSpan(ContextCompat.getColor(statelessView.context, R.color.black)) to
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (avatarsImage != null) {
                    val heightPx = 18.dp.roundToInt()
                    // Keeps the aspect ratio with integer division, for example height 54,
                    // intrinsic 60x20 gives width 162.
                    val widthPx = heightPx * avatarsImage.intrinsicWidth / avatarsImage.intrinsicHeight
                    avatarsImage.bounds = Rect(0, 0, widthPx, heightPx)
                    params["avatars"] = SpannableStringBuilder()
                        .appendText(" ", CenteredImageSpan(avatarsImage) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // With a null drawable, no "avatars" entry is added and any earlier one is left in
                // params.
                statelessView.setTextKey(messageKey, params)
            }
        }
    }
}
