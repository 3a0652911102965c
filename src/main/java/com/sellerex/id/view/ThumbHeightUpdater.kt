package com.sellerex.id.view

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Update thumb height according to current [recyclerView]
 * Here we are interested in the canvas size of the [recyclerView] -> [RecyclerView.computeVerticalScrollRange]
 * If that is 0 then update the thumbs size to the size of the layout
 * not the canvas size
 */
internal class ThumbHeightUpdater(
        private val recyclerView: RecyclerView,
        private val scroll: FastScroll
) : Runnable {

    /**
     * Thumb length is the visible share of the content, scaled to the strip, with a 30dp minimum.
     * For example, an 1000px list with a 4000px range on an 800px strip gives 250 * 800 / 1000 =
     * 200px. All of this is integer arithmetic.
     */
    override fun run() {
        val canvasSize = recyclerView.computeVerticalScrollRange()
        val topLayoutSize = recyclerView.height
        if (topLayoutSize == 0) return

        val newSize = (if (canvasSize == 0) {
            topLayoutSize
        } else {
            min(topLayoutSize, topLayoutSize * topLayoutSize / canvasSize)
        } * scroll.height / topLayoutSize)
            .coerceAtLeast(30.dp.roundToInt())

        scroll.apply {
            val params = scroll.findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams
            params.height = newSize
            scroll.findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams = params
        }
    }

}
