/*
 * Finishes the owning builder's activity once the dismiss animation set ends; start, cancel and
 * repeat events do nothing.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.ObjectAnimator

internal class DismissAnimatorListener(private val owner: DismissAnimatorBuilder, panelAnimator: ObjectAnimator, dimmerAnimator: ObjectAnimator) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) { }
    override fun onAnimationCancel(animation: Animator) { }
    override fun onAnimationRepeat(animation: Animator) { }

    /**
     * A cancelled set also reports its end, so the activity still finishes.
     */
    override fun onAnimationEnd(animation: Animator) {
        owner.mainActivity.finish()
    }
}
