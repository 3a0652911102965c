/*
 * Implements swipe-to-dismiss for one view by following a touch sequence from down to up or
 * cancel. During moves, once the finger passes the touch slop, the gesture locks to horizontal or
 * upward and the view's translation follows the finger. On release, a fast enough fling or a long
 * enough drag animates the view off screen and calls onDismiss when the animation ends; any other
 * release animates it back to zero. The per-gesture state (down point, swipe flags, velocity
 * tracker, drag offset) is cleared on up and cancel. A gesture is only handled after a down has
 * created the tracker.
 */
package com.sellerex.id.ui.ingame.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.constants.linear
import com.sellerex.id.util.frameOnWindow

import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

/**
 * A [View.OnTouchListener] that lets [view] be swiped away sideways or upwards,
 * calling [onDismiss] once the dismiss animation has finished.
 */
internal class SwipeDismissTouchListener(
        private val view: View,
        val onDismiss: ()->Unit
) : View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private val slop: Int
    /**
     * The minimum is 16 times the system fling minimum, so a release must be much faster than an
     * ordinary fling to count as a dismissing fling.
     */
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int

    // Fixed properties
    private var viewWidth = 0
    /**
     * Both sizes are measured lazily on the first touch and never refreshed; zero means not
     * measured yet.
     */
    private var viewHeight = 0

    private var downX = 0f
    private var downY = 0f

    // Transient properties
    private var swipingX = false
    /**
     * A signed slop added to the horizontal translation, opposite to the drag direction, so the
     * view does not jump by the slop distance when the swipe locks.
     */
    private var swipingXSlop: Int = 0
    private var swipingY = false
    /**
     * The last drag offset, which later events are shifted by in offsetLocation because the view
     * has moved along with the finger.
     */
    private var translationX: Float = 0f
    private var translationY: Float = 0f
    private var velocityTracker: VelocityTracker? = null

    init {
        val vc = ViewConfiguration.get(view.context)
        slop = vc.scaledTouchSlop
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // Shifts the event by the view's current drag offset, so its local coordinates match those
        // of an unmoved view.
        motionEvent.offsetLocation(this.translationX, this.translationY)

        if (this.viewWidth == 0) {
            val rootView = this.view.rootView
            // Width minus both paddings plus twice the larger padding equals width plus the
            // padding difference. For example, width 1080 with paddings 0 and 48 gives 1080 + 48 =
            // 1128.
            this.viewWidth = rootView.width - rootView.paddingLeft - rootView.paddingRight + 2 * Math.max(rootView.paddingLeft, rootView.paddingRight)
        }
        if (this.viewHeight == 0) {
            // Used as the distance the view travels upward when it is dismissed vertically.
            this.viewHeight = this.view.frameOnWindow.bottom
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                this.downX = motionEvent.rawX
                this.downY = motionEvent.rawY
                // Returning true claims the gesture, so later move and up events reach this
                // listener.
                this.velocityTracker = VelocityTracker.obtain()!!
                this.velocityTracker!!.addMovement(motionEvent)
                return true
            }

            MotionEvent.ACTION_UP -> {
                // An up or move without an earlier down has no tracker and is ignored.
                val velocityTracker = this.velocityTracker ?: return false

                val deltaX = motionEvent.rawX - this.downX
                // Clamped to zero or below, so only upward motion counts. A finger 40 lower gives
                // 0, and 60 higher gives -60.
                val deltaY = min(0f, motionEvent.rawY - this.downY)

                velocityTracker.addMovement(motionEvent)
                // 1000 gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000)
                val velocityX = velocityTracker.xVelocity
                val velocityY = velocityTracker.yVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(velocityY)
                var dismissed = false
                // A horizontal release dismisses on a fling first. Otherwise it dismisses when the
                // drag passes a third of viewWidth (integer division, so 1128 / 3 = 376).
                // Otherwise the view springs back.
                if (this.swipingX) {
                    // A fling needs a speed inside the system range, and the horizontal speed must
                    // be greater than the vertical speed.
                    if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                        // Duration is the remaining distance divided by the speed. For example,
                        // width 1000, translationX 200 and a rightward fling at 4000 px/s give
                        // (1000 - 200) / 4000 × 1000 = 200 ms. max(0) stops the duration from
                        // going negative.
                        val duration = (max(0f, viewWidth + (if (velocityX < 0) this.view.translationX else -this.view.translationX)) / absVelocityX * 1000f).toLong()
                        this.view.animate()
                                .translationX(if (velocityX < 0) -viewWidth.toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(duration)
                                .setInterpolator(linear)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissed = true
                    } else if (abs(deltaX) > viewWidth / 3) {
                        // Animate past offscreen.
                        this.view.animate()
                                .translationX(if (deltaX < 0) -viewWidth.toFloat() else viewWidth.toFloat())
                                .translationY(0f)
                                .setDuration(150)
                                .setInterpolator(bezierEaseInOut)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissed = true
                    } else {
                        // Restore animation.
                        this.view.animate()
                                .translationX(0f)
                                .translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                    }
                } else if (this.swipingY) {
                    // An upward fling needs negative y velocity, faster than the x velocity. If it
                    // fails, a drag of more than half of viewHeight upward still dismisses.
                    if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && absVelocityX < absVelocityY && velocityY < 0) {
                        // translationY is zero or negative while dragging up, so this is the
                        // remaining distance. For example, height 300, translation -100 and speed
                        // 2000 give 200 / 2000 × 1000 = 100 ms.
                        val duration = (max(0f, viewHeight + this.view.translationY) / absVelocityY * 1000f).toLong()
                        this.view.animate()
                                .translationX(0f)
                                .translationY(-viewHeight.toFloat())
                                .setDuration(duration)
                                .setInterpolator(linear)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissed = true
                    } else if (deltaY < 0 && deltaY.absoluteValue > viewHeight / 2) {
                        // Animate past offscreen.
                        this.view.animate()
                                .translationX(0f)
                                .translationY(-viewHeight.toFloat())
                                .setDuration(150)
                                .setInterpolator(bezierEaseInOut)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        onDismiss()
                                    }
                                })
                        dismissed = true
                    } else {
                        // Restore animation.
                        this.view.animate()
                                .translationX(0f)
                                .translationY(0f)
                                .setInterpolator(bezierEaseInOut)
                                .setDuration(150)
                                .setListener(null)
                    }
                }

                // Resets the gesture state on every up, even when no swipe started. Only a
                // dismissal returns true; other ups fall through to false, which leaves the click
                // decision to the caller.
                velocityTracker.recycle()
                this.velocityTracker = null
                this.translationX = 0f
                this.translationY = 0f
                this.downX = 0f
                this.downY = 0f
                this.swipingX = false
                this.swipingXSlop = 0
                this.swipingY = false
                if (dismissed) return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancel always springs the view back and never dismisses.
                val velocityTracker = this.velocityTracker ?: return false

                this.view.animate()
                        .translationX(0f)
                        .translationY(0f)
                        .setInterpolator(bezierEaseInOut)
                        .setDuration(150)
                        .setListener(null)
                velocityTracker.recycle()
                this.velocityTracker = null
                this.translationX = 0f
                this.translationY = 0f
                this.downX = 0f
                this.downY = 0f
                this.swipingX = false
                this.swipingXSlop = 0
                this.swipingY = false
            }

            MotionEvent.ACTION_MOVE -> {
                val velocityTracker = this.velocityTracker ?: return false

                velocityTracker.addMovement(motionEvent)

                val deltaX = motionEvent.rawX - this.downX
                val deltaY = min(0f, motionEvent.rawY - this.downY)

                // Locks horizontally once the finger passes the slop sideways and the upward part
                // is under half the sideways part. For example, with slop 16, deltaX 30 and deltaY
                // -10, 10 < 15. This check is skipped once a vertical swipe has begun.
                if (!this.swipingY && abs(deltaX) > slop && abs(deltaY) < abs(deltaX) / 2) {
                    this.swipingX = true

                    // Stops the parent from intercepting the rest of the gesture, so it stays with
                    // this view.
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    // Keeps the pointer index and sends a cancel to the view's own handler, which
                    // ends any press it was tracking.
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                // Locks upward only after moving more than the slop up with little sideways
                // motion, and never after a horizontal lock.
                if (!this.swipingX && deltaY < -slop && abs(deltaX) < abs(deltaY) / 2) {
                    this.swipingY = true

                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // Cancel the view's own touch handling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (this.swipingX) {
                    if (this.swipingXSlop == 0) {
                        // The slop sign is the opposite of the drag direction, so the view trails
                        // the finger by the slop. For example, deltaX -50 with slop 16 gives
                        // translationX -34.
                        this.swipingXSlop = if (deltaX < 0) this.slop else -this.slop
                    }

                    // Stored so the next event can be shifted back by this amount.
                    this.translationX = deltaX
                    this.view.translationX = deltaX + this.swipingXSlop

                    return true
                } else if (this.swipingY) {
                    this.translationY = deltaY
                    // Starts moving only past the slop and never below the rest position. For
                    // example, deltaY -10 with slop 16 gives 0, and -40 gives -24.
                    this.view.translationY = min(0f, deltaY + this.slop)

                    return true
                }
            }

            else -> return false
        }

        // A move before any axis lock, a cancel, and an up without a dismissal all return false.
        return false
    }


}
