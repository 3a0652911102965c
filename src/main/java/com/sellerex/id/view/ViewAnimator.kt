/*
 * Shows one child at a time in a FrameLayout and sizes itself to that child's height. Setting
 * displayedChild wraps the index and calls showOnly. showOnly fades the chosen child in and the
 * others out, then starts a 200 ms ValueAnimator whose frames call requestLayout, so onMeasure
 * blends previousHeight into the new child's height. The first child shown since the view was
 * empty appears without animation, which firstTime tracks. The add and remove overrides shift or
 * reassign whichChild so it keeps naming a child that is present.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlin.math.roundToInt

open class ViewAnimator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var animateFirstView: Boolean = false
    /**
     * Each animated switch sets this, and it is kept after the animation ends; while it is
     * non-null, onMeasure interpolates, reaching the child's own height at fraction 1.
     */
    private var animator: ValueAnimator? = null
    /**
     * Container height when the last animated switch began, used as the start of the height blend.
     */
    private var previousHeight: Int = 0
    private var whichChild: Int = 0
    /**
     * True until a child is first shown, and true again once every child is removed; while it is
     * true, switches are not animated unless animateFirstView is set.
     */
    private var firstTime: Boolean = true

    private var displayedChild: Int
        get() = whichChild
        set(displayedChild) {
            // Out-of-range indices wrap around to the other end.
            (displayedChild.also { whichChild = it }).also {
                // With 3 children, setting 3 gives 0 and setting -1 gives 2; values further out
                // are not reduced again, so 5 also gives 0.
                if (it >= childCount) {
                    whichChild = 0
                } else if (it < 0) {
                    whichChild = childCount - 1
                }
            }

            // Even setting the current index again re-runs showOnly, and the removal code relies
            // on this to show whatever child now holds that index.
            showOnly(whichChild)
        }

    /**
     * Without animate, the end state is applied at once; with it, the others fade out over 100 ms
     * while the chosen child fades in over 100 ms after a 100 ms delay.
     */
    private fun showOnly(since: Int, animate: Boolean) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (i == since) {
                if (animate) {
                    // setListener(null) clears any fade-out listener that an earlier switch set on
                    // this child.
                    child.animate()
                        .setDuration(100)
                        .alpha(1f)
                        .setListener(null)
                        .setStartDelay(100)
                        .start()
                } else {
                    // Cancelling a running fade lets its listener see the cancel, so its end
                    // callback does not set this child GONE.
                    child.animate().cancel()
                    child.alpha = 1f
                }
                child.visibility = View.VISIBLE
                firstTime = false
            } else {
                // Only visible children fade; those already hidden get the hidden state directly.
                if (animate && child.visibility == View.VISIBLE) {
                    child.animate()
                        .setDuration(100)
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            var cancelled = false

                            override fun onAnimationCancel(animation: Animator?) {
                                cancelled = true
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // After a cancel, visibility is left alone, so a later switch that
                                // shows this child is not undone when the end callback still
                                // fires.
                                if (!cancelled) {
                                    child.visibility = View.GONE
                                }
                            }
                        })
                        .start()
                } else {
                    child.animate().cancel()
                    child.alpha = 0f
                    child.visibility = View.GONE
                }
            }
        }

        // Stops the previous switch's height animation, so a non-animated switch jumps straight to
        // the new child's height.
        animator?.cancel()
        animator = null

        if (animate) {
            // The current on-screen height is the start, so a switch made mid-animation continues
            // from the partly animated height.
            previousHeight = height

            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 200
            // Each frame forces a new measure, in which onMeasure reads this animator's fraction.
            animator.addUpdateListener { requestLayout() }
            animator.addListener(object : AnimatorListenerAdapter() {
                var cancelled = false

                override fun onAnimationCancel(animation: Animator?) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // One last layout so the height settles at fraction 1, the new child's height.
                    requestLayout()
                }
            })
            animator.start()
            this.animator = animator
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // The first child added is shown, and later ones start hidden.
        if (childCount == 1) {
            child.visibility = View.VISIBLE
        } else {
            child.visibility = View.GONE
        }

        // An insert at or before the shown index pushes that child one slot up, so the index
        // follows it; for example, showing 1 and inserting at 0 moves it to 2. Index -1 appends
        // and shifts nothing.
        if (index >= 0) {
            if (displayedChild >= index) {
                displayedChild++
            }
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        return android.widget.ViewAnimator::class.java.name
    }

    override fun getBaseline(): Int {
        // Baseline alignment follows the shown child, and FrameLayout's baseline is used when
        // there is none.
        return currentView?.baseline ?: super.getBaseline()
    }

    val currentView: View?
        get() {
            // getChildAt gives null for an out-of-range index, as when there are no children.
            return getChildAt(whichChild)
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Without an animator, onMeasure uses the current child's height directly.
        animator?.cancel()
        animator = null
        super.onConfigurationChanged(newConfig)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth

        val child = currentView
        // Height comes from the shown child alone, or 0 with no children, replacing FrameLayout's
        // own result.
        var newHeight = child?.measuredHeight ?: 0

        val animator = animator
        if (animator != null) {
            // For example, previousHeight 100, a child height of 300 and fraction 0.25 give 150.
            val t = animator.animatedFraction
            // Interpolate between the height before the switch and the new child's height.
            newHeight =
                (previousHeight + (newHeight - previousHeight) * t).roundToInt()

        }

        setMeasuredDimension(width, newHeight)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // Set directly rather than through the setter, since there is no child left to show.
        whichChild = 0
        firstTime = true
    }

    override fun removeView(view: View) {
        val index = indexOfChild(view)
        if (index >= 0) {
            // Views that are not children give -1 and are ignored.
            removeViewAt(index)
        }
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        val childCount = childCount
        if (childCount == 0) {
            whichChild = 0
            firstTime = true
        } else {
            // If the index now points past the end, the new last child is shown; if the shown
            // child itself was removed, its index is applied again so the child that slid into it
            // is shown.
            if (whichChild >= childCount) {
                displayedChild = childCount - 1
            } else if (whichChild == index) {
                displayedChild = whichChild
            }
        }
    }

    override fun removeViewInLayout(view: View) {
        // Goes through removeView so the index bookkeeping also runs for in-layout removals.
        removeView(view)
    }

    override fun removeViews(start: Int, count: Int) {
        super.removeViews(start, count)
        if (childCount == 0) {
            whichChild = 0
            firstTime = true
        } else {
            // If the shown child was in the removed range, its index is applied again and the
            // setter wraps it; for example, with 5 children showing 3, removeViews(2, 2) leaves 3
            // children and shows 0.
            if (whichChild in start until start + count) {
                displayedChild = whichChild
            }
        }
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        removeViews(start, count)
    }

    fun setCurrentView(view: View?) {
        val i = indexOfChild(view)
        // A view that is not a child gives -1, and nothing changes.
        if (i > -1) {
            displayedChild = i
        }
    }

    private fun showOnly(which: Int) {
        // Animates every switch except the first one after the view was empty, unless
        // animateFirstView is set.
        showOnly(which, !firstTime || animateFirstView)
    }
}
