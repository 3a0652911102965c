/*
 * Animates a panel into view over a dimmer whose alpha fades from 0 to 1, using one of two
 * layouts. On a non-tablet in portrait, the panel slides up by its own height, and when the top
 * back stack entry asks for it, the head also resizes from the panel height to headHeight.
 * Otherwise, the panel slides in sideways by its own width. Margins are set and layout is
 * requested before the animators start, so the update listeners read measured sizes. Each frame
 * re-runs the root layout's inset propagation.
 */
package com.sellerex.id.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.bezierEaseInOutStrong
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.view.RootFrameLayout
import kotlin.math.roundToInt

class ShowPanelAction(private val mainActivity: MainActivity) : (RootFrameLayout) -> Unit {

    override fun invoke(root: RootFrameLayout) {
        mainActivity.apply {

            // The dimmer becomes visible while still transparent, so the alpha animators below
            // fade it in instead of it popping into view.
            findViewById<View>(R.id.dimmer).alpha = 0f
            findViewById<View>(R.id.dimmer).visibility = View.VISIBLE

            if (!resources.isLandscape && !resources.isSortOfATablet) {
                // Mobile portrait
                headBackground.cornerRadius = headCornerRadius

                findViewById<FrameLayout>(R.id.panel).apply {
                    marginLayoutParams?.topMargin = panelTopMargin
                }

                findViewById<FrameLayout>(R.id.panel).requestLayout()

                val dimmerAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.dimmer), "alpha", 0f, 1f).apply {
                    duration = 300
                }

                // The value runs from 1 to 0, so translationY runs from the full height to 0. For
                // example, with h = 800, a value of 0.5 gives 400.
                val panelAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500
                    interpolator = bezierEaseInOutStrong
                    addUpdateListener { valueAnimator ->

                        val h = findViewById<FrameLayout>(R.id.panel).height
                        // Until the panel is measured, h is 0 and translationY is 0, so the panel
                        // stays hidden rather than showing at its final spot.
                        if (h > 0) {
                            findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
                        }

                        findViewById<FrameLayout>(R.id.panel).translationY = h * (valueAnimator.animatedValue as Float)

                        // Insets are propagated again on every frame, because the panel's position
                        // changes with each update.
                        findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
                    }
                }

                // Delay the size animation of the body if the top entry asks for it.
                val headAnimator = if (backStack.peek()?.shouldDelayBodyAnimation == true) {
                    // The head starts at the panel's height, and the animator below moves it from
                    // there toward headHeight.
                    findViewById<FrameLayout>(R.id.head).layoutParams.height = findViewById<FrameLayout>(R.id.panel).height
                    findViewById<FrameLayout>(R.id.head).requestLayout()

                    ValueAnimator.ofFloat(0f, 1f).apply {
                        // The head starts 150 ms after the slide, so it finishes at 650 ms, while
                        // the panel finishes at 500 ms.
                        startDelay = 150
                        duration = 500
                        interpolator = bezierEaseInOutStrong
                        addUpdateListener {
                            // While headHeight is null, frames change nothing.
                            headHeight?.let {
                                val targetHeight = it.toInt()
                                val startHeight = findViewById<FrameLayout>(R.id.panel).height
                                // This is a linear blend from the panel height to the target. For
                                // example, a start of 800, a target of 300 and a value of 0.5 give
                                // 550, so d is -250 and becomes the body's bottom margin.
                                val currentHeight = (startHeight + (targetHeight - startHeight) * (animatedValue as Float)).roundToInt()
                                val d = targetHeight - currentHeight

                                findViewById<FrameLayout>(R.id.head).layoutParams.height = currentHeight
                                findViewById<FrameLayout>(R.id.head).requestLayout()
                                findViewById<FrameLayout>(R.id.body).marginLayoutParams?.bottomMargin = d
                                findViewById<FrameLayout>(R.id.body).requestLayout()
                            }
                        }
                    }
                } else {
                    updateHeadSize()
                    var height = findViewById<FrameLayout>(R.id.panel).height

                    // This second listener re-runs updateHeadSize only on frames where the panel's
                    // height differs from the previous frame.
                    panelAnimator.addUpdateListener {
                        val newHeight = findViewById<FrameLayout>(R.id.panel).height
                        if (height != newHeight) {
                            updateHeadSize()
                        }
                        height = newHeight
                    }
                    // This branch has no head animator, and listOfNotNull drops the null below.
                    null
                }

                val s = AnimatorSet()
                // All animators start together, and the dimmer completes after 300 ms.
                s.playTogether(listOfNotNull(panelAnimator, dimmerAnimator, headAnimator))
                s.start()

            } else {
                // Landscape or Tablet
                findViewById<FrameLayout>(R.id.panel).apply {
                    marginLayoutParams?.leftMargin = panelLeftMargin

                    val isSortOfATablet = mainActivity.resources.isSortOfATablet

                    val entry = backStack.peek()
                    // The panel takes the root layout's full width only on a tablet, and only when
                    // the top entry is marked full width on tablet.
                    if (isSortOfATablet && entry != null && entry.isFullWidthOnTablet) {
                        layoutParams.width = mainActivity.findViewById<RootFrameLayout>(R.id.root_layout).width
                    }
                }

                findViewById<FrameLayout>(R.id.panel).requestLayout()

                val dimmerAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.dimmer), "alpha", 0f, 1f).apply {
                    duration = 500
                }

                val panelAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500
                    interpolator = bezierEaseInOut
                    addUpdateListener {
                        val w = findViewById<FrameLayout>(R.id.panel).width
                        if (w > 0) {
                            findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
                        }

                        // A value of 1 shifts the panel right by its own width, and 0 places it at
                        // its laid-out position.
                        findViewById<FrameLayout>(R.id.panel).translationX = w * (it.animatedValue as Float)

                        findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
                    }
                }

                // On phone landscape, the head size changes when the panel is slided in.
                if (resources.isMobileLandscape) {
                    updateHeadSize()
                    var width = findViewById<FrameLayout>(R.id.panel).width
                    // The head is re-sized whenever the panel's width changes between frames,
                    // mirroring the height check used in portrait.
                    panelAnimator.addUpdateListener {
                        val newWidth = findViewById<FrameLayout>(R.id.panel).width
                        if (width != newWidth) {
                            updateHeadSize()
                        }
                        width = newWidth
                    }
                } else {
                    // Outside phone landscape, the head is sized once, before the animation
                    // starts.
                    updateHeadSize()
                }

                val s = AnimatorSet()
                s.playTogether(panelAnimator, dimmerAnimator)
                s.start()

            }
        }
    }
}
