/*
 * Sets up and restyles rows of tab buttons and animates their two icons with a short hop.
 * initTabButtons wires a ViewPager listener and per-button touch handlers. On each page change,
 * the listener calls setTabButtonSelection. That function marks one button activated and then
 * calls updateTabButtonIcons. updateTabButtonIcons reads isActivated to pick normal or disabled
 * icon keys, background and title colour, so activation must be set before it runs.
 * updateTabButtons handles visibility, titles and position-based backgrounds, then refreshes icons
 * from whatever activation the buttons already hold.
 */
package com.sellerex.id.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.SubPageTabLayout

/**
 * Base time in milliseconds that every animation here scales. For example, a hop is 120 ms up
 * (0.6) plus 80 ms down (0.4), and the delays are 40 ms (0.2) and 20 ms (0.1).
 */
private const val jumpAnimationDuration = 200

/**
 * A null view is ignored. A tap only plays the tab sound and hops the icons; it never changes
 * activation or icon keys.
 */
fun initSingleTabButton(tabButton: View?, titleKey: String, leftIconKey: String, rightIconKey: String) {
    if (tabButton == null) {
        return
    }

    tabButton.setBackgroundResource(R.drawable.tab_button_single)
    tabButton.findViewById<RelativeLayout>(R.id.tab_icon)
        .setBackgroundResource(R.drawable.tab_icon_shadows)

    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).run {
        setSrcKey(leftIconKey)
    }
    tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).run {
        setSrcKey(rightIconKey)
    }
    tabButton.findViewById<TextView>(R.id.tab_title).run {
        setTextKey(titleKey)
    }

    // Returning true on ACTION_DOWN is what lets ACTION_UP reach this listener. Since both are
    // consumed, the view's own touch handling does not run for them.
    tabButton.setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> true
            MotionEvent.ACTION_UP -> {
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                val iconLeft = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                val iconRight = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                jumpIcons(iconLeft, iconRight)
                true
            }
            else -> false
        }
    }
}

/**
 * Does nothing unless the view is a SubPageTabLayout. The title and replacements are handed over
 * as lambdas, and mapOf keeps the last pair when keys repeat.
 */
fun initSingleSubPageTabButton(tabButton: View?, titleKey: String, vararg replacements: Pair<String, String>) {
    (tabButton as? SubPageTabLayout)?.run {
        getTitleKey = { titleKey }
        getTitleReplacements = { mapOf(*replacements) }
        setupWithNoViewPager()
    }
}

/**
 * With a null context nothing is wired at all. tabData is a function so each page change reads the
 * current list. A null handler still consumes taps but does nothing with them.
 */
fun initTabButtons(
    context: Context?,
    tabViews: List<View>,
    tabData: () -> List<TabData>,
    pager: ViewPager?,
    handler: ((tabButton: View, index: Int) -> Unit)? = null
) {
    if (context != null) {
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Remembers the latest scroll state so onPageSelected can tell how the page was
            // reached.
            private var state: Int = ViewPager.SCROLL_STATE_IDLE
            override fun onPageScrollStateChanged(state: Int) {
                this.state = state
            }

            override fun onPageSelected(position: Int) {
                // A selection that arrives while the pager is settling, as after a released swipe
                // or a smooth scroll, plays the sound and hops the icons. Other selections, such
                // as an instant setCurrentItem, only update styling.
                if (this.state == ViewPager.SCROLL_STATE_SETTLING) {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    setTabButtonSelection(context, tabViews, tabData(), position, true)
                } else {
                    setTabButtonSelection(context, tabViews, tabData(), position, false)
                }
            }
        })

        tabViews.forEachIndexed { index, tabButton ->
            tabButton.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> true
                    MotionEvent.ACTION_UP -> {
                        handler?.invoke(tabButton, index)
                        true
                    }
                    else -> false
                }
            }
        }
    }
}

/**
 * Activates only the button whose index equals pageIndex. An out-of-range index leaves every
 * button inactive, and the hop runs only on the activated button when jump is true.
 */
fun setTabButtonSelection(context: Context?, tabViews: List<View>, tabData: List<TabData>, pageIndex: Int, jump: Boolean = false) {
    if (context == null) {
        return
    }

    tabViews.forEachIndexed { index, btn ->
        btn.isActivated = index == pageIndex
        if (index == pageIndex && jump) {
            val iconLeft = btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
            val iconRight = btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
            jumpIcons(iconLeft, iconRight)
        }
    }

    // Must follow the activation loop above, because the icon styling is chosen from isActivated.
    updateTabButtonIcons(tabViews, tabData)
}

/**
 * Styles each button from its activation. Because forEachIndexed is inline, the return below exits
 * the whole function. For example, with three buttons and two data entries, the third button keeps
 * its previous look.
 */
private fun updateTabButtonIcons(tabButtons: List<View>, tabData: List<TabData>) {
    val numberOfButtons = tabData.size

    tabButtons.forEachIndexed { index, btn ->
        if (index >= numberOfButtons) {
            return
        }

        if (btn.isActivated) {
            // A null key leaves the image already shown. The same holds for each key lookup in
            // this function.
            tabData.getOrNull(index)?.leftIconKey?.let {
                btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).run {
                    setSrcKey(it)
                }
            }

            tabData.getOrNull(index)?.rightIconKey?.let {
                btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).run {
                    setSrcKey(it)
                }
            }

            btn.findViewById<RelativeLayout>(R.id.tab_icon).run {
                setBackgroundResource(R.drawable.tab_icon_shadows)
            }

            btn.findViewById<TextView>(R.id.tab_title).run {
                setTextColor(ContextCompat.getColor(btn.context, R.color.black))
            }
        } else {
            tabData.getOrNull(index)?.leftIconDisabledKey?.let {
                btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).run {
                    setSrcKey(it)
                }
            }

            tabData.getOrNull(index)?.rightIconDisabledKey?.let {
                btn.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).run {
                    setSrcKey(it)
                }
            }

            // Inactive buttons lose the icon shadow background and get a gray60 title instead of
            // black.
            btn.findViewById<RelativeLayout>(R.id.tab_icon).run {
                ViewCompat.setBackground(this, null)
            }

            btn.findViewById<TextView>(R.id.tab_title).run {
                setTextColor(ContextCompat.getColor(btn.context, R.color.gray60))
            }
        }
    }
}

/**
 * A null context skips everything. Buttons past the data size are set to GONE. Activation is not
 * changed here.
 */
fun updateTabButtons(context: Context?, tabViews: List<View>, tabData: List<TabData>) {
    if (context == null) {
        return
    }

    val numberOfButtons = tabData.size
    tabViews.forEachIndexed { index, btn ->
        if (index < numberOfButtons) {
            btn.visibility = View.VISIBLE
            tabData.getOrNull(index)?.titleKey?.let {
                btn.findViewById<TextView>(R.id.tab_title).run {
                    setTextKey(it)
                }
            }
            // In mobile landscape the backgrounds are left as they are. Otherwise, for example,
            // three visible buttons get start, middle and end, and a single one gets single.
            if (!context.resources.isMobileLandscape) {
                btn.setBackgroundResource(when {
                    numberOfButtons == 1 -> R.drawable.tab_button_single
                    index == 0 -> R.drawable.tab_button_start
                    index == numberOfButtons - 1 -> R.drawable.tab_button_end
                    else -> R.drawable.tab_button_middle
                })
            }
        } else {
            btn.visibility = View.GONE
        }
    }

    updateTabButtonIcons(tabViews, tabData)
}

/**
 * Both hops run in one set that starts after 20 ms, with the right icon held 40 ms longer. For
 * example, the left icon lands at about 220 ms and the right at about 260 ms.
 */
fun jumpIcons(iconLeft: ImageView, iconRight: ImageView, dpHeight: Int = 13) {
    val intoAnimators = AnimatorSet()
    val leftJump = getUpAndDownAnimator(iconLeft, dpHeight)
    val rightJump = getUpAndDownAnimator(iconRight, dpHeight)

    rightJump.startDelay = (jumpAnimationDuration * 0.2).toLong()
    intoAnimators.playTogether(leftJump, rightJump)
    intoAnimators.startDelay = (jumpAnimationDuration * 0.1).toLong()
    intoAnimators.start()
}

fun jumpIcon(icon: ImageView, dpHeight: Int = 13) {
    val leftJump = getUpAndDownAnimator(icon, dpHeight)
    leftJump.startDelay = (jumpAnimationDuration * 0.1).toLong()
    leftJump.start()
}

/**
 * Builds one hop: up to -dpHeight, passed through the dp extension, then back to translation 0,
 * played in sequence. Each ObjectAnimator has a single target value, so it starts from the icon's
 * current translationY.
 */
private fun getUpAndDownAnimator(icon: ImageView, dpHeight: Int): Animator {
    val outAnimation = ObjectAnimator.ofFloat(icon, "translationY", (-dpHeight).dp)
    // Cubic Bézier easing: the rise slows as it reaches the top, and the fall speeds up toward
    // rest.
    outAnimation.interpolator = PathInterpolatorCompat.create(0.35f, 0.1f, 0.35f, 1f)
    outAnimation.duration = (jumpAnimationDuration * 0.6).toLong()

    val inAnimation = ObjectAnimator.ofFloat(icon, "translationY", 0f)
    inAnimation.interpolator = PathInterpolatorCompat.create(0.85f, 0.00f, 0.5f, 1f)
    inAnimation.duration = (jumpAnimationDuration * 0.4).toLong()

    val animatorSet = AnimatorSet()
    animatorSet.playSequentially(outAnimation, inAnimation)
    return animatorSet
}
