/*
 * Shows a centred horizontal row of square images, as many of count as fit in the view's inner
 * width, each as tall as the inner height and all loaded from srcKey. Changing count or spacing,
 * or a size change, runs refreshImages. It adds or removes ImageView children and resets their
 * margins so that only the gaps between neighbours get spacing.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.min

class PassesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    var count: Int = 0
        set(value) {
            if (field != value) {
                field = value
                refreshImages()
            }
        }

    var spacing: Int = 0
        set(value) {
            if (field != value) {
                field = value
                refreshImages()
            }
        }

    var srcKey: String? = null
        set(value) {
            if (field != value) {
                field = value
                // A null key leaves the current images as they are.
                value?.let { key ->
                    imageViews().forEach { it.setSrcKey(key) }
                }
            }
        }

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
    }

    private fun imageViews(): List<ImageView> {
        return (0 until childCount)
            .mapNotNull { getChildAt(it) }
            .filterIsInstance<ImageView>()
    }

    private fun refreshImages() {
        val passHeight = height - paddingTop - paddingBottom
        // n images of side h with gaps s need n*h+(n-1)*s, so n is at most (w+s)/(h+s); w 100, h
        // 20, s 10 gives 110/30 = 3, using 80. Before the view has a size this is 0.
        val maxImages = (width - paddingLeft - paddingRight).let { w ->
            if (passHeight > 0 && w > 0) {
                (w + spacing) / (passHeight + spacing)
            } else 0
        }

        val targetImages = min(count, maxImages)

        val imageViews = imageViews()
        if (imageViews.size < targetImages) {
            // Existing images are no longer last
            imageViews.forEachIndexed { index, v -> updateSpacing(v, index == 0, false) }

            // Add images
            (imageViews.size until targetImages).forEach { index ->
                ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(passHeight, passHeight)
                    updateSpacing(this, index == 0, index == targetImages - 1)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    addView(this)
                    srcKey?.let { setSrcKey(it) }
                }
            }

            // Forces an immediate measure and layout at the current size so the added children are
            // placed at once.
            relayout()
        } else {
            // Remove extra images
            imageViews.drop(targetImages).forEach { removeView(it) }
            // The new last image loses its right margin.
            imageViews.take(targetImages).forEachIndexed { i, v ->
                updateSpacing(v, i == 0, i == targetImages - 1)
            }
        }
    }

    private fun relayout() {
        measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    private fun updateSpacing(imageView: ImageView, isFirst: Boolean, isLast: Boolean) {
        imageView.marginLayoutParams?.apply {
            // Half the spacing on each inner side makes the gap between neighbours equal spacing,
            // with none at the row's ends.
            leftMargin = if (isFirst) 0 else spacing / 2
            rightMargin = if (isLast) 0 else spacing / 2
            imageView.layoutParams = this
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshImages()
    }
}
