package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.content.res.Resources
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout

/**
 * Called with the head view. Each call restarts the panel and head animations toward the layout
 * the top back stack entry wants.
 */
private class PanelLayoutUpdater(val mainActivity: MainActivity) :
    (FrameLayout) -> Unit {
    private fun updatePanelLayout(head: FrameLayout) {
        // Null when the back stack is empty. The defaults then are no icon rain, the blue gradient
        // shown and a null background image key.
        val currentBackStackEntry = mainActivity.backStack.peek()

        // Icon rain runs only when system animations are enabled, so neither animation scale may
        // be zero.
        mainActivity.headBackground.iconRainAnimating =
            mainActivity.areSystemAnimationsEnabled && currentBackStackEntry?.shouldHeadShowIconRain(
                mainActivity
            ) ?: false
        mainActivity.headBackground.setShowBlueGradient(
            currentBackStackEntry?.shouldHeadShowBlueGradient(mainActivity) ?: true,
            true
        )
        mainActivity.headBackground.setBackgroundImageSrcKey(
            currentBackStackEntry?.headBackgroundImageSrcKey(mainActivity),
            true
        )

        val resources: Resources = mainActivity.resources
        if (resources.isSortOfATablet) {
            // Ensure that the panel width is as desired.
            val panel: FrameLayout = mainActivity.findViewById(R.id.panel)
            val currentWidth = panel.width

            // Full-width entries take the whole root layout width. Every other entry uses the
            // fixed tablet panel width.
            val desiredPanelWidth = if (currentBackStackEntry?.isFullWidthOnTablet() == true) {
                mainActivity.findViewById<RootFrameLayout>(R.id.root_layout).width
            } else {
                mainActivity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            }

            // The running width animator is cancelled before being replaced, so two animators
            // never write the panel width at once.
            mainActivity.fullScreenAnimator?.cancel()
            mainActivity.fullScreenAnimator = null
            mainActivity.fullScreenAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener(PanelWidthAnimation(this, this@PanelLayoutUpdater, currentWidth, desiredPanelWidth))
                start()
            }
        }

        // The same cancel-then-replace applies to the size animator. Listeners added below all
        // share its 350 ms duration and ease-in-out curve.
        mainActivity.panelSizeAnimator?.cancel()
        mainActivity.panelSizeAnimator = null
        mainActivity.panelSizeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = bezierEaseInOut

            val resources: Resources = mainActivity.resources
            // Mobile landscape.
            if (resources.isMobileLandscape) {
                val panelLayoutParams = mainActivity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams
                val currentPanelLeftMargin = panelLayoutParams?.leftMargin ?: 0
                // The margin animation is added only when the margin is not already at the target.
                // The head width always animates.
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
                // Added when either the top margin or the head corner radius is off target,
                // because one listener animates both.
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

    override fun invoke(p1: FrameLayout) {
        updatePanelLayout(p1)
    }
}
