package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.TopRow
import com.sellerex.id.util.VariantCache
import com.sellerex.id.util.appendText
import java.lang.ref.WeakReference

private val divider = DividerRow()

private fun List<Row>.addDividers(): List<Row> {
    return withIndex()
        .flatMap { (index, row) ->
            when (index) {
                0 -> listOf(row)
                else -> listOf(divider, row)
            }
        }
}

/**
 * Shows the game the friend is playing, with its icon, in the status label of [holder].
 */
private fun setFriendStatusLabel(
    holder: RowAdapter.RowViewHolder, bitmapVariantCache: VariantCache<BitmapDrawable>,
    player: String, row: Row
) {
    holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).clearPendingTextKey()
    holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).text = null

    // the holder may have been recycled for another row by the time the assets are loaded
    val weakHolder = WeakReference(holder)
    bitmapVariantCache.get("AppIcon_${player}.png") { drawable ->
        SupercellId.sharedServices.localAssets.getString("game_name_$player") { name ->
            val currentHolder = weakHolder.get() ?: return@getString
            if (currentHolder.item != row) return@getString
            currentHolder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKey(
                "account_friend_status_playing",
                arrayOf("game" to SpannableStringBuilder()
                    .appendText(" ", CenteredImageSpan(drawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append(" ")
                    .append(name)
                )
            )
        }
    }
}

private fun setInGameFriendRequestNameLabel(
    holder: RowAdapter.RowViewHolder, bitmapVariantCache: VariantCache<BitmapDrawable>,
    person: String, friend: String, row: Row
) {
    // Cleared first so a recycled holder doesn't keep the previous friend's name while the icon
    // loads. The name only appears together with the icon.
    holder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = null
    val weakHolder = WeakReference(holder)
    bitmapVariantCache.get("AppIcon_${person}.png") { drawable ->
        val currentHolder = weakHolder.get()
        // Skips the update if the holder was collected or now shows a different row.
        if (currentHolder != null && currentHolder.item == row) {
            currentHolder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = SpannableStringBuilder()
                .appendText(" ", CenteredImageSpan(drawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" ")
                .append(friend)
        }
    }
}

private fun List<Row>.shouldAddTopMargin(index: Int): Boolean {
    // No top margin on the first row or on a row right after a TopRow.
    return index > 0 && this[index - 1] !is TopRow
}

private fun List<Row>.shouldAddBottomMargin(index: Int): Boolean {
    // Every row except the last gets a bottom margin.
    return index != lastIndex
}
