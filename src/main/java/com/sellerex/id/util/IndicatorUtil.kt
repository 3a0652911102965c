/*
 * Sizes an indicator held on a ConstraintLayout circle constraint from its companion view's width,
 * and requests a parent layout only when the circle radius changes.
 */
package com.sellerex.id.util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

object IndicatorUtil {
	fun updateRadius(indicator: View, companion: View) {
		val newRadius = companion.width / 2
		val layoutParams = indicator.layoutParams as? ConstraintLayout.LayoutParams
		if (newRadius == layoutParams?.circleRadius) {
			return
		}

		indicator.layoutParams = layoutParams?.apply {
			circleRadius = newRadius
		}
		indicator.parent.requestLayout()
	}

	fun updateSize(indicator: View, companion: View) {
		val sizeDp = run {
			// The width is divided by 1.dp and by 3.3, then clamped to 14..24, so 66 gives 20 and
			// 33 gives 14.
			val dp = companion.width / 1.dp / 3.3f
			return@run when {
				dp < 14 -> 14f
				dp > 24 -> 24f
				else -> dp
			}
		}
		val size = companion.width / 2
		val layoutParams = indicator.layoutParams as? ConstraintLayout.LayoutParams
		// Only the radius is compared, so a size change on its own is skipped.
		if (size == layoutParams?.circleRadius) {
			return
		}

		indicator.layoutParams = layoutParams?.apply {
			width = sizeDp.dp.roundToInt()
			height = sizeDp.dp.roundToInt()
			circleRadius = size
		}
		indicator.parent.requestLayout()
	}
}
