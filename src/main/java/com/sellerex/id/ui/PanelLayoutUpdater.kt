/*
 * Animates the panel and head views from their current sizes and margins towards targets held on
 * MainActivity, and updates the head background to match the top back stack entry. Calling the
 * updater runs updatePanelLayout. That method builds a fresh ValueAnimator and attaches the nested
 * update listeners to it. Each listener linearly blends a start value captured at creation with a
 * target using the eased animatedFraction, then requests layout. MainActivity keeps the running
 * animators in fullScreenAnimator and panelSizeAnimator, and each call cancels the previous one
 * before replacing it, so two animations never write the same layout params at once.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.content.res.Resources
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout
import kotlin.math.roundToInt

// Update listeners that move the panel and head layout from a start value towards the activity's current target
internal class PanelLayoutUpdater(val mainActivity: MainActivity) :
    (FrameLayout) -> Unit {
    /**
     * Moves the panel's left margin towards mainActivity.panelLeftMargin. The target is read on
     * every frame, so a change to it during the animation is followed; for example, start 0,
     * target 200 and fraction 0.5 give 100.
     */
    class PanelLeftMarginAnimation(
            private val animator: ValueAnimator,
            private val startLeftMargin: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        /**
         * Does nothing to the margin when the panel's layout params carry no margins, but still
         * requests layout.
         */
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.leftMargin = (startLeftMargin +
                        (updater.mainActivity.panelLeftMargin - startLeftMargin) * animator.animatedFraction).roundToInt()
            }
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    /**
     * Moves the panel's top margin and the head background's corner radius together on the same
     * fraction. Both targets are read from the activity on every frame.
     */
    class PanelTopMarginAnimation(
            private val animator: ValueAnimator,
            private val startTopMargin: Int,
            private val startCornerRadius: Float,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.topMargin = (startTopMargin +
                        (updater.mainActivity.panelTopMargin - startTopMargin) * animator.animatedFraction).roundToInt()
            }
            // The corner radius is kept as a Float and not rounded, unlike the margin.
            updater.mainActivity.headBackground.cornerRadius =
                    startCornerRadius + (updater.mainActivity.headCornerRadius - startCornerRadius) *
                    animator.animatedFraction
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    /**
     * Unlike the other listeners, the end width is fixed when the listener is built, so a later
     * change to the desired width does not affect a running animation.
     */
    class PanelWidthAnimation(
            private val animator: ValueAnimator,
            private val updater: PanelLayoutUpdater,
            private val startWidth: Int,
            private val endWidth: Int
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).layoutParams.width = (startWidth +
                    (endWidth - startWidth) * animator.animatedFraction).roundToInt()
            updater.mainActivity.findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    /**
     * Grows or shrinks the head height towards mainActivity.headHeight.
     */
    class HeadHeightAnimation(
            private val animator: ValueAnimator,
            private val startHeight: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // While headHeight is null, the frame is skipped and the head keeps its last height;
            // the final frame is also lost if it is still null then.
            val endValue = updater.mainActivity.headHeight?.toInt() ?: return
            updater.mainActivity.findViewById<FrameLayout>(R.id.head).layoutParams.height = (startHeight +
                    (endValue - startHeight) * animator.animatedFraction).roundToInt()
            updater.mainActivity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }

    /**
     * Horizontal counterpart of HeadHeightAnimation, driven by mainActivity.headWidth with the
     * same null skip.
     */
    class HeadWidthAnimation(
            private val animator: ValueAnimator,
            private val startWidth: Int,
            private val updater: PanelLayoutUpdater
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            val endValue = updater.mainActivity.headWidth?.toInt() ?: return
            updater.mainActivity.findViewById<FrameLayout>(R.id.head).layoutParams.width = (startWidth +
                    (endValue - startWidth) * animator.animatedFraction).roundToInt()
            updater.mainActivity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }

    private fun updatePanelLayout(head: FrameLayout) {
        // Can be null when the back stack is empty; each use below supplies its own default.
        val currentBackStackEntry = mainActivity.backStack.peek()

        // Icon rain needs both system animations enabled and the top entry asking for it, so it is
        // off with an empty stack.
        mainActivity.headBackground.iconRainAnimating =
            mainActivity.areSystemAnimationsEnabled && currentBackStackEntry?.shouldHeadShowIconRain(
                mainActivity
            ) ?: false
        // With no entry the blue gradient is shown; the second argument is passed as true on both
        // calls.
        mainActivity.headBackground.setShowBlueGradient(
            currentBackStackEntry?.shouldHeadShowBlueGradient(mainActivity) ?: true,
            true
        )
        mainActivity.headBackground.setBackgroundImageSrcKey(
            currentBackStackEntry?.headBackgroundImageSrcKey(mainActivity),
            true
        )

        val resources: Resources = mainActivity.resources
        // Only on tablets is the panel width animated, to the root layout's width for full-width
        // entries or else to the fixed tablet dimension.
        if (resources.isSortOfATablet) {
            // Ensure that the panel width is as desired.
            val panel: FrameLayout = mainActivity.findViewById(R.id.panel)
            val currentWidth = panel.width

            val desiredPanelWidth = if (currentBackStackEntry?.isFullWidthOnTablet == true) {
                mainActivity.findViewById<RootFrameLayout>(R.id.root_layout).width
            } else {
                mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            }

            mainActivity.fullScreenAnimator?.cancel()
            mainActivity.fullScreenAnimator = null
            // No duration or interpolator is set, so this width animation runs with the
            // ValueAnimator defaults, unlike the 350 ms size animation below.
            mainActivity.fullScreenAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener(PanelWidthAnimation(this, this@PanelLayoutUpdater, currentWidth, desiredPanelWidth))
                start()
            }
        }

        mainActivity.panelSizeAnimator?.cancel()
        mainActivity.panelSizeAnimator = null
        // This animator is created even when nothing differs, because a head listener is always
        // attached.
        mainActivity.panelSizeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = bezierEaseInOut

            val resources: Resources = mainActivity.resources
            // Mobile landscape.
            if (resources.isMobileLandscape) {
                val panelLayoutParams = mainActivity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams
                val currentPanelLeftMargin = panelLayoutParams?.leftMargin ?: 0
                // The margin listener is added only when the margin is off target, so an equal
                // margin is not rewritten every frame.
                if (currentPanelLeftMargin != mainActivity.panelLeftMargin) {
                    addUpdateListener(
                        PanelLeftMarginAnimation(
                            this,
                            currentPanelLeftMargin,
                            this@PanelLayoutUpdater
                        )
                    )
                }

                val currentHeadWidth = mainActivity.findViewById<FrameLayout>(R.id.head).width
                addUpdateListener(HeadWidthAnimation(this, currentHeadWidth, this@PanelLayoutUpdater))
            }
            // Mobile portrait and tablet.
            else {
                val panelLayoutParams = mainActivity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams
                val currentPanelTopMargin = panelLayoutParams?.topMargin ?: 0
                val currentHeadCornerRadius = mainActivity.headBackground.cornerRadius
                // The corner radius counts as well, so a mismatch in either value animates both
                // from their current values.
                if (currentPanelTopMargin != mainActivity.panelTopMargin || currentHeadCornerRadius != mainActivity.headCornerRadius) {
                    addUpdateListener(
                        PanelTopMarginAnimation(
                            this,
                            currentPanelTopMargin,
                            currentHeadCornerRadius,
                            this@PanelLayoutUpdater
                        )
                    )
                }

                val currentHeadHeight = mainActivity.findViewById<FrameLayout>(R.id.head).height
                addUpdateListener(
                    HeadHeightAnimation(
                        this,
                        currentHeadHeight,
                        this@PanelLayoutUpdater
                    )
                )
            }
            start()
        }
    }

    /**
     * The incoming view is only forwarded; updatePanelLayout looks up the panel and head by id
     * itself.
     */
    override fun invoke(p1: FrameLayout) {
        updatePanelLayout(p1)
    }
}
