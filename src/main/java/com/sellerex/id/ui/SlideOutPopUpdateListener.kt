package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View

/**
 * The shadow cast over the revealed screen fades from 8 to 0 as the view slides out.
 */
internal class SlideOutPopUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.elevation = 8f * (1f - animation.animatedFraction)
    }
}
