package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.util.marginLayoutParams
import kotlin.math.roundToInt

// Update listeners that move the panel and head layout from a start value towards the activity's current target
internal class PanelLayoutUpdater(val activity: MainActivity) {
    /**
     * The target is read from the activity on every frame, so a change to it during the animation
     * is followed. The fraction comes from the stored animator, not from the argument. With a
     * start of 0, a target of 200 and a fraction of 0.25, the margin is 50.
     */
    class PanelLeftMarginAnimation(
            private val animator: ValueAnimator,
            private val startLeftMargin: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updater.activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.leftMargin = (startLeftMargin +
                        (updater.activity.panelLeftMargin - startLeftMargin) * animator.animatedFraction).roundToInt()
            }
            updater.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    class PanelTopMarginAnimation(
            private val animator: ValueAnimator,
            private val startTopMargin: Int,
            private val startCornerRadius: Float,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updater.activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.topMargin = (startTopMargin +
                        (updater.activity.panelTopMargin - startTopMargin) * animator.animatedFraction).roundToInt()
            }
            // The corner radius moves with the same fraction as the top margin, so both reach
            // their targets together.
            updater.activity.headBackground.cornerRadius =
                    startCornerRadius + (updater.activity.headCornerRadius - startCornerRadius) *
                    animator.animatedFraction
            updater.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    class PanelWidthAnimation(
            private val animator: ValueAnimator,
            private val updater: PanelLayoutUpdater,
            private val startWidth: Int,
            private val endWidth: Int
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // Unlike the other listeners, both ends are fixed when the listener is built.
            updater.activity.findViewById<FrameLayout>(R.id.panel).layoutParams.width = (startWidth +
                    (endWidth - startWidth) * animator.animatedFraction).roundToInt()
            updater.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    class HeadHeightAnimation(
            private val animator: ValueAnimator,
            private val startHeight: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // When headHeight is null the frame changes nothing, and the head keeps its last
            // height.
            val endValue = updater.activity.headHeight?.toInt() ?: return
            updater.activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = (startHeight +
                    (endValue - startHeight) * animator.animatedFraction).roundToInt()
            updater.activity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }

    class HeadWidthAnimation(
            private val animator: ValueAnimator,
            private val startWidth: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // When headWidth is null the frame changes nothing, and the head keeps its last width.
            val endValue = updater.activity.headWidth?.toInt() ?: return
            updater.activity.findViewById<FrameLayout>(R.id.head).layoutParams.width = (startWidth +
                    (endValue - startWidth) * animator.animatedFraction).roundToInt()
            updater.activity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }
}
