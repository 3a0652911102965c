package com.sellerex.id.util

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

fun RecyclerView.estimatedScrollY(rowHeight: Int): Int {
    // Null adapter counts as empty.
    if ((adapter?.itemCount ?: 0) == 0) {
        return 0
    }

    val firstViewHolder = findViewHolderForLayoutPosition(0)

    // It is possible that First viewholder does not exist.
    // In that case, this extension should be called after the completion of
    // scrolling which cannot be determined in an easy way.
    // In that case, we estimate that the top item is not visible.
    if (firstViewHolder != null) {
        val firstItemView = firstViewHolder.itemView
        // Top at -120 with paddingTop 16 gives 136. Clamped to 0 when the item sits below the
        // padding.
        return max(0, -firstItemView.top + paddingTop)
    } else {
        return paddingTop + rowHeight
    }
}

// Concatenates the lists, putting the separator between consecutive lists
fun <T> List<List<T>>.join(separator: T): List<T> {
    // [[a],[b,c]] with x gives [a,x,b,c]; [[a],[],[b]] gives [a,x,x,b].
    return withIndex().flatMap { (index, list) ->
        if (index == 0) list else listOf(separator) + list
    }
}

fun RecyclerView.scrollCenterToPosition(index: Int) {
    afterLaidOut {
        val context = this.context
        val scroller = CenterSmoothScroller(context)
        scroller.targetPosition = index
        // Nothing scrolls when layoutManager is null.
        this.layoutManager?.startSmoothScroll(scroller)
    }
}

internal fun List<Row>.roundBottomCorners(index: Int): Boolean {
    // index must be in 0 until size. The last row always rounds.
    return index == size - 1 || this[index + 1] !is DividerRow
}

internal fun List<Row>.roundTopCorners(index: Int): Boolean {
    // The first row always rounds.
    return index == 0 || this[index - 1] !is DividerRow
}
