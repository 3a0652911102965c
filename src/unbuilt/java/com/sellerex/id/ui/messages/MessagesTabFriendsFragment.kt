package com.sellerex.id.ui.messages

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.remoteassets.replaceExpressions
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference
import java.util.Locale

private val divider = DividerRow()

/**
 * Inserts a divider between consecutive rows of the same type
 */
internal fun addDividers(rows: List<Row>): List<Row> {
    // A divider goes only between neighbours of the same runtime class, e.g. [A, A, B] becomes [A,
    // divider, A, B]. An empty list stays empty, and one divider instance is shared.
    return rows.withIndex().flatMap {
        if (it.index > 0 && rows[it.index - 1].javaClass == it.value.javaClass) {
            listOf(divider, it.value)
        } else {
            listOf(it.value)
        }
    }
}

/**
 * Sets the donation text, then sets it again with the game icon once the icon is loaded
 */
internal fun TextView.setDonatedText(item: IdShopItem) {
    // Text appears at once without the icon and is redrawn with it when loading finishes.
    setDonatedText(item = item, iconSized = null)

    // The weak reference keeps a pending load from holding the view; if the view is gone, the
    // callback does nothing.
    val textView = WeakReference(this)
    // applications must be non-empty, since first() throws on an empty list.
    SupercellId.getSharedServices().localAssets.getDrawable("pass_${item.applications.first()}.png") { drawable, _ ->
        textView.get()?.also {
            // A drawable that is not a BitmapDrawable gives null, so the text stays without an
            // icon. Bounds go on the new drawable, not the loaded one.
            val bitmapDrawable = (drawable as? BitmapDrawable)?.let { d ->
                BitmapDrawable(it.context?.resources, d.bitmap)
            }

            val size = it.context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size) ?: 0
            bitmapDrawable?.bounds = Rect(0, 0, size, size)

            it.setDonatedText(item = item, iconSized = bitmapDrawable)
        }
    }
}

/**
 * Sets the donation text, with the icon in front of each highlighted expression if given
 */
private fun TextView.setDonatedText(item: IdShopItem, iconSized: BitmapDrawable?) {
    // Locale.ENGLISH keeps the key's lowercase independent of the device locale. Highlighted text
    // uses non-breaking spaces so it never wraps.
    setTextKey("account_messages_donation_${item.applications.first()}_${item.type.value.lowercase(Locale.ENGLISH)}") { textKey, text ->
        text.replaceExpressions { replaceText, result ->
            result.append(SpannableStringBuilder()
                .append(iconSized?.let {
                    // The plain space only carries the image span.
                    SpannableStringBuilder()
                        .appendText(
                            " ",
                            CenteredImageSpan(it),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        ).append("\u00a0") // non-breaking space after the icon
                }
                    ?: "")
                .appendText(
                    replaceText
                        .uppercase(SupercellId.getSharedServices().configuration.locale)
                        .replace(" ", "\u00a0"),
                    ForegroundColorSpan(ContextCompat.getColor(
                        textKey.context,
                        R.color.text_gold
                    )) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ))
        }
    }
}

internal fun shouldAddBottomMargin(rows: List<Row>, position: Int): Boolean {
    // With an empty list no position matches, so the margin is always added.
    return position != rows.size - 1
}

internal fun shouldAddTopMargin(rows: List<Row>, position: Int): Boolean {
    return position != 0
}
