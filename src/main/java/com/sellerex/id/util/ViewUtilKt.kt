/*
 * Extension helpers for Android views: deferring work until a view is laid out, reading and
 * writing direction-aware margins and padding, measuring on-screen frames, and running press,
 * spring and end-of-animation callbacks. A weak map ties each view to at most one inset updater,
 * and it swaps the updater's attach listener so the updater sees the current window state. Padding
 * helpers consult that map so an active padding updater keeps the base padding that insets are
 * added to. Scroll helpers wait for the next frame, compare the target's window bottom with the
 * visible scroll bottom, and scroll by the overlap. The constants at the end are inset flags and
 * press-animation modes.
 */
package com.sellerex.id.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.accessibility.AccessibilityEvent
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.constants.bezierEaseOutStrong
import com.sellerex.id.constants.bezierOvershootButton
import com.sellerex.id.drawable.InnerShadow
import com.sellerex.id.view.RootFrameLayout

import java.util.WeakHashMap

internal fun <T : View> T.afterLaidOut(block: (view:T) -> Unit) {
    val view = this

    // When the view is already laid out, the block runs at once on the caller's thread; otherwise
    // it runs later from the message queue.
    if (ViewCompat.isLaidOut(view)) {
        block(view)
    } else {
        addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int) {
                // Removing the listener first makes the block fire for only the first layout
                // change, not every later one.
                view.removeOnLayoutChangeListener(this);
                // Posting lets the current layout pass finish before the block reads sizes or
                // positions.
                view.post {
                    block(view)
                }
            }
        })
    }
}

/**
 * Null when the layout params carry no margins, so the margin helpers below do nothing or read 0.
 */
internal val View.marginLayoutParams get() = layoutParams as? ViewGroup.MarginLayoutParams

internal var View.endMargin: Int
    get() {
        val params = marginLayoutParams ?: return 0

        // On API 17+ the platform resolves the end margin; older versions pick the physical side
        // from the layout direction.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.marginEnd
        } else {
            val isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
            return if (isRtl) params.leftMargin else params.rightMargin
        }
    }
    set(value) {
        val params = marginLayoutParams ?: return
        val isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL

        // Writes both the physical side and, on API 17+, marginEnd, so the value holds whichever
        // one the layout resolves.
        if (isRtl) {
            params.leftMargin = value
        } else {
            params.rightMargin = value
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.marginEnd = value
        }
    }

internal var View.endPadding: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) paddingEnd else paddingRight
    set(value) {
        // Relative padding on API 17+ lets the end side follow the layout direction; older
        // versions always treat the right side as the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPaddingRelative(paddingStart, paddingTop, value, paddingBottom)
        } else {
            setPadding(paddingLeft, paddingTop, value, paddingBottom)
        }
    }

/**
 * The lazy delegate is computed once and shared by every view, because it depends only on the API
 * level: hardware layers from API 28 (P), software layers before that.
 */
internal val View.innerShadowLayerType: Int by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        View.LAYER_TYPE_HARDWARE
    } else {
        View.LAYER_TYPE_SOFTWARE
    }
}

internal val View.frameOnWindow: Rect get() {
    // Window coordinates of the top-left corner; a view at (10, 20) sized 100x50 gives Rect(10,
    // 20, 110, 70).
    val pair = IntArray(2).apply { getLocationInWindow(this) }
    return Rect(pair[0], pair[1], pair[0] + width, pair[1] + height)
}

internal val View.frameOnScreen: Rect get() {
    val pair = IntArray(2).apply { getLocationOnScreen(this) }
    return Rect(pair[0], pair[1], pair[0] + width, pair[1] + height)
}

/**
 * Any text alpha other than fully opaque counts as dimmed; the setter toggles between half and
 * full alpha on the current text color.
 */
internal var AppCompatButton.isDimmed: Boolean
    get() = Color.alpha(currentTextColor) != 255
    set(value) {
        setTextColor(currentTextColor.withAlpha(if (value) 0.5f else 1f))
    }

internal fun View.parentWithId(id: Int): View? {
    // Ids of zero or below are never matched, so no search happens.
    if (id <= 0) return null

    var parent = parent
    while (parent != null) {
        // The walk stops at the first parent that is not a View, since that is the top of the view
        // hierarchy.
        if (parent !is View) break
        if (parent.id == id) {
            return parent
        }

        parent = parent.parent
    }

    return null
}

internal fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Nulls from getChildAt are dropped, so the list can be shorter than childCount.
 */
val <T : ViewGroup> T.children: List<View> get() =
    (0 until childCount).mapNotNull { getChildAt(it) }

internal fun <T : View> T.relayout() {
    // Measuring with EXACTLY at the current measured size and laying out at the current bounds
    // makes the view redo its own layout in place, with no parent layout request.
    measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
}

private fun ScrollView.scrollToFocused(bottomInset: Int = 0) {
    val activity = (context as? Activity) ?: return
    val focus = activity.currentFocus ?: return

    this.post {
        val focusFrame = IntArray(2).apply { focus.getLocationInWindow(this) }
        val focusTop = focusFrame[1]
        val focusBottom = focusTop + focus.height

        val scrollFrame = IntArray(2).apply { this@scrollToFocused.getLocationInWindow(this) }
        // The 4dp margin keeps the focused view slightly above the visible bottom edge rather than
        // flush with it.
        val scrollBottom = scrollFrame[1] + height - paddingBottom - bottomInset - 4.dp.toInt()

        if (focusBottom > scrollBottom) {
            val scrollTop = focusBottom - scrollBottom
            this.smoothScrollTo(0, scrollTop)
        }
    }
}

private fun NestedScrollView.scrollToFocused(bottomInset: Int = 0) {
    val activity = (context as? Activity) ?: return
    val focus = activity.currentFocus ?: return

    this.post {
        val focusFrame = IntArray(2).apply { focus.getLocationInWindow(this) }
        val focusTop = focusFrame[1]
        val focusBottom = focusTop + focus.height

        val scrollFrame = IntArray(2).apply { this@scrollToFocused.getLocationInWindow(this) }
        val scrollBottom = scrollFrame[1] + height - paddingBottom - bottomInset - 4.dp.toInt()

        if (focusBottom > scrollBottom) {
            val scrollTop = focusBottom - scrollBottom
            this.smoothScrollTo(0, scrollTop)
        }
    }
}

inline fun ViewPropertyAnimator.onAnimationEnd(crossinline continuation: (cancelled: Boolean) -> Unit): ViewPropertyAnimator {
    // setListener replaces any listener already on this view's animator, unlike the Animator
    // overload below, which adds one.
    return setListener(object : AnimatorListenerAdapter() {
        // The animator delivers onAnimationEnd after a cancel too, so this flag lets the
        // continuation tell a cancelled run from a finished one.
        var cancelled = false

        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            continuation(cancelled)
        }
    })
}

inline fun <T : Animator> T.onAnimationEnd(crossinline continuation: (cancelled: Boolean) -> Unit): T {
    addListener(object : AnimatorListenerAdapter() {
        var cancelled = false

        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            continuation(cancelled)
        }
    })
    return this
}

internal fun View.springEntry(delay: Long) {
    // Scale is zeroed at once so the view stays invisible until the spring starts after layout and
    // the delay.
    scaleY = 0f
    scaleX = 0f

    afterLaidOut {
        postDelayed({
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                spring.apply {
                    // A damping ratio of 0.5 is underdamped, so the scale overshoots 1 before it
                    // settles.
                    dampingRatio = 0.5f
                    stiffness = 500f
                }
                start()
            }

            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.apply {
                    dampingRatio = 0.5f
                    stiffness = 500f
                }
                start()
            }
        }, delay)
    }
}

val <T : View> T.isLayoutRtl: Boolean get() = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL

internal fun updatePadding(view: View,
                           left: Int,
                           top: Int,
                           right: Int,
                           bottom: Int) {
    // setPadding is called only when some side changes, which avoids a needless layout request for
    // identical values.
    if (left != view.paddingLeft || top != view.paddingTop || right != view.paddingRight || bottom != view.paddingBottom) {
        view.setPadding(left, top, right, bottom)
    }
}

/**
 * Weak keys let views be collected while registered; each view maps to at most one updater.
 */
private val insetUpdaters = WeakHashMap<View, InsetUpdater>()

internal fun View.setInsetUpdater(insetUpdater: InsetUpdater) {
    val isAttached = ViewCompat.isAttachedToWindow(this)

    // The old updater is unregistered and, if the view is attached, told of a detach, so it can
    // undo what it applied before the new one takes over.
    insetUpdaters.remove(this)?.let {
        removeOnAttachStateChangeListener(it)

        if (isAttached) {
            it.onViewDetachedFromWindow(this)
        }
    }

    insetUpdaters[this] = insetUpdater
    addOnAttachStateChangeListener(insetUpdater)

    // An attach listener added to an already attached view gets no callback for that attach, so it
    // is invoked by hand here.
    if (isAttached) {
        insetUpdater.onViewAttachedToWindow(this)
    }
}

var View.originalPaddingTop: Int
    get() {
        // With a padding updater registered, the base top padding comes from the updater and not
        // from the view's current padding.
        return (insetUpdaters[this] as? PaddingInsetUpdater)?.getOriginalPaddingTop() ?: paddingTop
    }
    set(paddingTop) {
        val paddingInsetUpdater = insetUpdaters[this] as? PaddingInsetUpdater
        if (paddingInsetUpdater != null) {
            paddingInsetUpdater.setOriginalPaddingTop(paddingTop)
        } else {
            // Without an updater the new value goes straight to the view's top padding, and the
            // other sides are kept.
            updatePadding(this, paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

internal fun View.setPaddingInsetUpdater(insets: Int,
                                         horizontal: Boolean,
                                         originalPadding: Int) {
    val insetUpdater = PaddingInsetUpdater(insets, horizontal, originalPadding)

    // An updater equal to the registered one is not reinstalled, so no detach and reattach churn
    // happens.
    if (insetUpdaters[this] == insetUpdater) {
        return
    }

    setInsetUpdater(insetUpdater)
}

internal fun ScrollView.smoothScrollTo(view: View) {
    var keyboardInset = 0

    // Below API 28 (P) the keyboard area is estimated from the root layout's bottom system inset
    // and used as an extra bottom inset.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        val rootLayout = getRootLayout(this)
        if (rootLayout != null) {
            // Part of the scroll view hidden below the root's inset edge; a scroll bottom of 1800
            // with a root bottom of 1920 and an inset of 800 gives 1800 - 1120 = 680.
            val keyboardOffset = frameOnScreen.bottom - (rootLayout.frameOnScreen.bottom - rootLayout.systemWindowInsets.bottom)
            val maxInset = rootLayout.systemWindowInsets.bottom
            if (keyboardOffset >= 0) {
                // A negative offset leaves the inset at 0, and an offset larger than the full
                // bottom inset is capped at that inset.
                keyboardInset = if (keyboardOffset > maxInset) {
                    maxInset
                } else {
                    keyboardOffset
                }
            }
        }
    }
    val bottomInset = keyboardInset

    val fn = {
        val focusFrame = IntArray(2).apply { view.getLocationInWindow(this) }
        val focusBottom = focusFrame[1] + view.height

        val scrollFrame = IntArray(2).apply { getLocationInWindow(this) }
        val scrollBottom = scrollFrame[1] + height - paddingBottom - bottomInset - 4.dp.toInt()

        if (focusBottom > scrollBottom) {
            // Example: focus bottom 900, scroll view top 100, height 700, bottom padding 20, no
            // inset and 4dp of 8px give a scroll bottom of 772, so the view scrolls 128px past its
            // current scrollY.
            val scrollTop = scrollY + focusBottom - scrollBottom
            smoothScrollTo(0, scrollTop)
        }

    }
    // Posting defers the measurement to the next frame, so positions reflect any pending layout
    // such as a keyboard resize.
    post(fn)
}

internal fun NestedScrollView.smoothScrollTo(view: View) {
    var keyboardInset = 0

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        val rootLayout = getRootLayout(this)
        if (rootLayout != null) {
            // Same keyboard estimate as the ScrollView overload: the overlap with the root's
            // bottom inset, kept between 0 and that inset.
            val keyboardOffset = frameOnScreen.bottom - (rootLayout.frameOnScreen.bottom - rootLayout.systemWindowInsets.bottom)
            val maxInset = rootLayout.systemWindowInsets.bottom
            if (keyboardOffset >= 0) {
                keyboardInset = if (keyboardOffset > maxInset) {
                    maxInset
                } else {
                    keyboardOffset
                }
            }
        }
    }
    val bottomInset = keyboardInset

    val fn = {
        val focusFrame = IntArray(2).apply { view.getLocationInWindow(this) }
        val focusBottom = focusFrame[1] + view.height

        val scrollFrame = IntArray(2).apply { getLocationInWindow(this) }
        val scrollBottom = scrollFrame[1] + height - paddingBottom - bottomInset - 4.dp.toInt()

        if (focusBottom > scrollBottom) {
            // The target scroll is absolute, so the current scrollY is added to the overlap
            // between the view and the visible bottom.
            val scrollTop = scrollY + focusBottom - scrollBottom
            smoothScrollTo(0, scrollTop)
        }

    }
    post(fn)
}

internal fun View.setTouchListener(animateOnPress: Int, audioEffect: Int) {
    // A negative audio effect value disables the sound; otherwise it plays on each click event the
    // view reports through its accessibility delegate.
    if (audioEffect >= 0) {
        accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(view: View?, eventType: Int) {
                super.sendAccessibilityEvent(view, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.effectFromInt(audioEffect))
                }
            }
        }
    }

    if (animateOnPress >= 0) {
        // The pressed flag is captured by this view's listener only; it makes a drag out of bounds
        // release the press once, not on every move.
        var pressed = false

        val viewConfig = ViewConfiguration.get(context)
        val touchSlop = viewConfig.scaledTouchSlop

        setOnTouchListener { view, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true

                    // ANIMATE_ON_PRESS_SCALE and ANIMATE_ON_PRESS_ALPHA are the only modes
                    // handled; any other non-negative value installs the listener but animates
                    // nothing.
                    when (animateOnPress) {
                        ANIMATE_ON_PRESS_SCALE -> view.animate().scaleX(0.95f).scaleY(0.95f).setInterpolator(bezierEaseOutStrong).setDuration(180).start()
                        ANIMATE_ON_PRESS_ALPHA -> view.animate().alpha(0.5f).setInterpolator(bezierEaseOut).setDuration(100).start()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    pressed = false

                    when (animateOnPress) {
                        ANIMATE_ON_PRESS_SCALE -> view.animate().scaleX(1f).scaleY(1f).setInterpolator(bezierOvershootButton).setDuration(120).start()
                        ANIMATE_ON_PRESS_ALPHA -> view.animate().alpha(1f).setInterpolator(bezierEaseOut).setDuration(100).start()
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    pressed = false

                    when (animateOnPress) {
                        ANIMATE_ON_PRESS_SCALE -> view.animate().scaleX(1f).scaleY(1f).setInterpolator(bezierOvershootButton).setDuration(120).start()
                        ANIMATE_ON_PRESS_ALPHA -> view.animate().alpha(1f).setInterpolator(bezierEaseOut).setDuration(100).start()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (pressed) {
                        // Leaving the slop-widened bounds restores the view at once while the
                        // gesture goes on.
                        if (!eventInView(view, event, touchSlop)) {
                            pressed = false

                            when (animateOnPress) {
                                ANIMATE_ON_PRESS_SCALE -> view.animate().scaleX(1f).scaleY(1f).setInterpolator(bezierOvershootButton).setDuration(120).start()
                                ANIMATE_ON_PRESS_ALPHA -> view.animate().alpha(1f).setInterpolator(bezierEaseOut).setDuration(100).start()
                            }
                        }
                    }
                }
            }

            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still run.
            false
        }
    }

}

// Whether the event lies inside the view's bounds, widened by the slop on every side
private fun eventInView(view: View, event: MotionEvent, touchSlop: Int): Boolean {
    val x: Float = event.x
    val y: Float = event.y
    // The negative slop is the lower bound on both axes, and the upper bounds add the slop to the
    // width and height.
    val slop = -touchSlop.toFloat()

    return x >= slop && y >= slop &&
            x < view.right - view.left + touchSlop && y < view.bottom - view.top + touchSlop
}

internal fun View.setupBackgroundInnerShadow(offsetX: Float, offsetY: Float, blur: Float, opacity: Float, spread: Float) {
    // The layer type is set even when the background is not a ColorDrawable and no shadow is
    // applied.
    setLayerType(innerShadowLayerType, null)

    val colorDrawable =  this.background as? ColorDrawable ?: return

    // Offsets, blur and spread are converted with dp, while opacity is passed unchanged.
    val data = InnerShadow.getDrawable(resources, colorDrawable.color, offsetX.dp, offsetY.dp, blur.dp, opacity, spread.dp)
    ViewCompat.setBackground(this, data)
}

/**
 * Returns the nearest RootFrameLayout ancestor, stopping at the first parent that is not a View.
 */
internal fun getRootLayout(view: View): RootFrameLayout? {
    var parent = view.parent

    while (parent != null) {
        if (parent !is View) break
        if (parent is RootFrameLayout) {
            return parent
        }

        parent = parent.parent
    }

    return null
}

/**
 * Inset flags are distinct bits that can be combined with or.
 */
const val INSET_TOP = 1
const val INSET_BOTTOM = 2
const val INSET_LTR_LEFT = 16
const val INSET_LTR_RIGHT = 4
const val INSET_RTL_LEFT = 32
const val INSET_RTL_RIGHT = 8
/**
 * Combines the four horizontal flags into 60 (16 + 4 + 32 + 8).
 */
const val INSET_HORIZONTAL = INSET_LTR_LEFT or INSET_LTR_RIGHT or INSET_RTL_LEFT or INSET_RTL_RIGHT
const val INSET_NONE_DEFAULT = 0
/**
 * Press-animation modes for setTouchListener; a negative value there turns the animation off.
 */
const val ANIMATE_ON_PRESS_SCALE = 0
const val ANIMATE_ON_PRESS_ALPHA = 1
