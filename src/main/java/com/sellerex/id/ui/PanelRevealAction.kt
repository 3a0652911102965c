/*
 * Plays the entrance animation that brings the panel onto the screen while a dimmer view fades in
 * behind it. Invoking the action runs showPanel. On portrait phones the panel slides up from below
 * using translationY. On landscape phones and tablets it slides in from the right using
 * translationX. In both cases the final margins come from MainActivity's targets and are set
 * before the slide starts, and all animators are started together in one AnimatorSet. The head is
 * resized as the panel measures, either through updateHeadSize or through a delayed shrink from
 * full panel height when the top back stack entry asks for it.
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

internal class PanelRevealAction(private val activity: MainActivity) : (RootFrameLayout) -> Unit {
    override fun invoke(view: RootFrameLayout) {
        showPanel(view)
    }

    private fun showPanel(view: RootFrameLayout) {
        // The dimmer is reset to transparent before it is shown, so the fade always starts from 0
        // even if it was visible before.
        activity.findViewById<View>(R.id.dimmer).alpha = 0f
        activity.findViewById<View>(R.id.dimmer).visibility = View.VISIBLE

        if (!activity.resources.isLandscape && !activity.resources.isSortOfATablet) {
            // Portrait phone: the panel slides up from the bottom of the screen
            activity.headBackground.cornerRadius = activity.headCornerRadius
            activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.topMargin = activity.panelTopMargin
            }
            activity.findViewById<FrameLayout>(R.id.panel).requestLayout()

            val dimmerAnimator = ObjectAnimator.ofFloat(activity.findViewById(R.id.dimmer), "alpha", 0f, 1f)
            dimmerAnimator.duration = 300L
            // The value runs from 1 to 0, so translationY starts one panel height below the
            // laid-out position and ends at 0; with height 800 and value 0.25 the panel sits 200
            // px low.
            val panelAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
            panelAnimator.duration = 500L
            panelAnimator.interpolator = bezierEaseInOutStrong
            panelAnimator.addUpdateListener {
                val maxHeight = activity.findViewById<FrameLayout>(R.id.panel).height
                // The panel becomes visible only once it has a measured height, so it is not drawn
                // at its final place before the offset can push it off-screen.
                if (maxHeight > 0) {
                    activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
                }
                activity.findViewById<FrameLayout>(R.id.panel).translationY = maxHeight * it.animatedValue as Float
                // System window insets are passed on again each frame while the panel moves.
                activity.findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
            }
            var headResizeAnimator: ValueAnimator? = null
            val topEntry = activity.backStack.peek()
            // For such entries, the head first fills the whole panel and then shrinks to
            // headHeight.
            if (topEntry != null && topEntry.shouldDelayBodyAnimation) {
                // Head starts at full panel height and shrinks to its target height after a short delay
                activity.findViewById<FrameLayout>(R.id.head).layoutParams.height =
                        activity.findViewById<FrameLayout>(R.id.panel).height
                activity.findViewById<FrameLayout>(R.id.head).requestLayout()

                val inputCharacterHeight = ValueAnimator.ofFloat(0f, 1f)
                inputCharacterHeight.startDelay = 150L
                inputCharacterHeight.duration = 500L
                inputCharacterHeight.interpolator = bezierEaseInOutStrong
                // The body's bottom margin is set to the target minus the current head height.
                // With panel 800, headHeight 200 and value 0.5, the head is 500 and the margin is
                // -300, reaching 0 at the end.
                inputCharacterHeight.addUpdateListener {
                    activity.headHeight?.toInt()?.also { calculatedHeight ->
                        val maxHeight = activity.findViewById<FrameLayout>(R.id.panel).height
                        val newHeight = (maxHeight + (calculatedHeight - maxHeight) *
                                it.animatedValue as Float).roundToInt()
                        activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = newHeight
                        activity.findViewById<FrameLayout>(R.id.head).requestLayout()
                        activity.findViewById<FrameLayout>(R.id.body).marginLayoutParams
                                ?.let { marginLayoutParams ->
                                    marginLayoutParams.bottomMargin = calculatedHeight - newHeight
                                }
                        activity.findViewById<FrameLayout>(R.id.body).requestLayout()
                    }
                }
                headResizeAnimator = inputCharacterHeight
            } else {
                // The head is sized once now and again whenever the panel height differs from the
                // previous frame, for example when the first layout pass changes it from 0.
                activity.updateHeadSize()
                // Refresh the head size whenever the panel height changes during the animation
                var currentPanelHeight: Int = activity.findViewById<FrameLayout>(R.id.panel).height
                panelAnimator.addUpdateListener {
                    val panelHeight: Int = activity.findViewById<FrameLayout>(R.id.panel).height
                    if (currentPanelHeight != panelHeight) {
                        activity.updateHeadSize()
                    }
                    currentPanelHeight = panelHeight
                }
            }
            AnimatorSet().apply {
                // headResizeAnimator is null outside the delayed case, and listOfNotNull drops it
                // so only real animators are played.
                playTogether(listOfNotNull(panelAnimator, dimmerAnimator, headResizeAnimator))
                start()
            }
        } else {
            // Landscape or tablet: the panel slides in horizontally
            activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.let {
                it.leftMargin = activity.panelLeftMargin
            }
            val topEntry = activity.backStack.peek()
            // A full-width entry on a tablet gets the root layout's width at once, without the
            // width animation used elsewhere.
            if (activity.resources.isSortOfATablet && topEntry?.isFullWidthOnTablet == true) {
                activity.findViewById<FrameLayout>(R.id.panel).layoutParams.width =
                        activity.findViewById<RootFrameLayout>(R.id.root_layout).width
            }
            activity.findViewById<FrameLayout>(R.id.panel).requestLayout()

            // Here the dimmer fades over 500 ms to match the slide, while the portrait branch uses
            // 300 ms.
            val dimmerAnimator: ObjectAnimator =
                    ObjectAnimator.ofFloat(activity.findViewById(R.id.dimmer), "alpha", 0f, 1f).apply {
                        duration = 500L
                    }
            val panelAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 500L
                interpolator = bezierEaseInOut
                addUpdateListener {
                    val maxWidth = activity.findViewById<FrameLayout>(R.id.panel).width
                    if (maxWidth > 0) {
                        activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
                    }
                    // A positive translationX shifts the panel right by its own width at the
                    // start, so it slides in from that side and ends at 0.
                    activity.findViewById<FrameLayout>(R.id.panel).translationX = maxWidth * it.animatedValue as Float
                    activity.findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
                }
            }
            // Only landscape phones size the head by panel width, so only there is updateHeadSize
            // repeated whenever the width changes during the slide.
            if (activity.resources.isMobileLandscape) {
                activity.updateHeadSize()
                // Refresh the head size whenever the panel width changes during the animation
                var currentPanelWidth = activity.findViewById<FrameLayout>(R.id.panel).width
                panelAnimator.addUpdateListener {
                    val panelWidth = activity.findViewById<FrameLayout>(R.id.panel).width
                    if (currentPanelWidth != panelWidth) {
                        activity.updateHeadSize()
                    }
                    currentPanelWidth = panelWidth
                }
            } else {
                activity.updateHeadSize()
            }
            AnimatorSet().apply {
                playTogether(panelAnimator, dimmerAnimator)
                start()
            }
        }
    }
}
