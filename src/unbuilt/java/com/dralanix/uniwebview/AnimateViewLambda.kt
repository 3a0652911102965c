/*
 * Animates the container's touch layout to a new position and size, and refuses to start while an
 * earlier animation is still held in the container's animationSet. Each invocation builds a
 * translate animation and a size animation with the same duration and delay, and groups them in an
 * AnimationSet. It then attaches an AnimationEndListener that carries the target values and event
 * name, and starts the set on the touch layout. It returns true when the animation starts and
 * false when it is rejected.
 */
package com.dralanix.uniwebview

import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import logging.Logger

internal class AnimateViewLambda(
    private val targetX: Int,
    private val targetY: Int,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val durationSeconds: Float,
    private val startDelaySeconds: Float,
    private val eventName: String
) : Function1<WebViewContainer, Boolean> {
    override fun invoke(p1: WebViewContainer): Boolean {
        val touchLayout = p1.touchLayout
        // A non-null animationSet means an earlier transition has not finished, so this call is
        // dropped rather than queued.
        return if (p1.animationSet != null) {
            Logger.instance.log(4, "Trying to animate web view but an other transition animation is not finished yet. Ignore this one.")
            false
        } else {
            // Seconds become milliseconds by truncation, so 1.25 s gives 1250 ms.
            val duration = (durationSeconds * 1000).toLong()
            val startOffset = (startDelaySeconds * 1000).toLong()
            val set = AnimationSet(false)
            // The translation deltas are relative to the current position: going from x 100 to a
            // targetX of 300 moves the view by 200.
            val moveAnimation = TranslateAnimation(0f, targetX - touchLayout.x.toFloat(), 0f, targetY - touchLayout.y.toFloat())
            // fillAfter keeps the final frame in place after the animation ends.
            moveAnimation.setFillAfter(true)
            moveAnimation.setDuration(duration)
            moveAnimation.setStartOffset(startOffset)
            set.addAnimation(moveAnimation)
            val sizeAnimation = SizeAnimation(touchLayout, touchLayout.width, targetWidth, touchLayout.height, targetHeight)
            sizeAnimation.setFillAfter(true)
            sizeAnimation.setDuration(duration)
            sizeAnimation.setStartOffset(startOffset)
            set.addAnimation(sizeAnimation)
            val finalSet = set
            // The listener gets the container and the target values, so the end of the animation
            // can be handled with the final geometry.
            val endListener = AnimationEndListener(p1,
                targetX, targetY, targetWidth, targetHeight, eventName)
            finalSet.setAnimationListener(endListener)
            touchLayout.startAnimation(finalSet)
            true
        }
    }
}
