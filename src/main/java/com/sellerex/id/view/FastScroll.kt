/*
 * Draws a draggable thumb and an index bubble beside a RecyclerView and keeps both in step with
 * it. Setting recyclerView hooks listeners so that scrolling moves the thumb via
 * setScrollPosition, while adapter changes and the first layout resize it via ThumbHeightUpdater.
 * Drags starting in a 40dp trailing strip go through setRecyclerViewPosition, which scrolls the
 * list and labels the bubble from an IndexedAdapter. currentAnimator marks a running fade-out.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.dp

class FastScroll @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * These are the delay after release before the bubble fades and the length of each fade,
         * both in milliseconds.
         */
        private const val BUBBLE_HIDE_DELAY = 100L
        private const val BUBBLE_ANIMATION_DURATION = 100L
    }

    var recyclerView: RecyclerView? = null
        set(value) {
            // Detaching from the old view stops it from moving this thumb. The observer only
            // reaches the adapter that is set at assignment time.
            val oldRecyclerView = field
            oldRecyclerView?.apply {
                removeOnScrollListener(scrollListener)
                adapter?.unregisterAdapterDataObserver(dataObserver)
            }

            field = value

            value?.apply {
                addOnScrollListener(scrollListener)
                adapter?.registerAdapterDataObserver(dataObserver)
                // This listener fires once: it removes itself after the first layout, when sizes
                // are real.
                addOnLayoutChangeListener(layoutChangeListener)
            }
        }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val topPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
            val endPosition = topPosition + recyclerView.childCount
            val itemCount = recyclerView.adapter?.itemCount ?: 0

            // Example: 100 items, first visible at 30 and 10 children gives 30 / (100 + 30 - 40) =
            // 0.33. At the end the value is itemCount rather than 1, and setScrollPosition clamps
            // it to the bottom.
            val off = when {
                topPosition == 0 -> 0f
                endPosition == itemCount -> itemCount.toFloat()
                else -> topPosition / (itemCount + topPosition - endPosition).toFloat()
            }
            setScrollPosition(height * off)
        }
    }

    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                    oldRight: Int, oldBottom: Int) {
            v?.removeOnLayoutChangeListener(this)
            updateThumbHeight()
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateThumbHeight()
    }

    /**
     * It is a single instance, so removeCallbacks can cancel a pending hide.
     */
    private val hide = Runnable { hideBubble() }

    init {
        orientation = HORIZONTAL
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.fastscroll, this)
    }

    private fun getIndexedAdapter(): IndexedAdapter? {
        return recyclerView?.adapter as? IndexedAdapter
    }

    private fun hideBubble() {
        val animation = ObjectAnimator
                .ofFloat(findViewById(R.id.fastscroll_bubble), View.ALPHA, 1f, 0f)
                .setDuration(BUBBLE_ANIMATION_DURATION)
        // End and cancel both hide the bubble and clear currentAnimator, so a non-null value means
        // a fade-out is running.
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                currentAnimator = null
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                currentAnimator = null
            }
        })
        animation.start()
        this.currentAnimator = animation
    }

    private var currentAnimator: ObjectAnimator? = null

    private fun setRecyclerViewPosition(pos: Float) {
        val recyclerView = recyclerView ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (itemCount == 0) return

        // This is half the thumb height: touches within it of either end snap to the first or last
        // item. Example: height 1000, thumb 100 and y 500 give (500 - 50) / 900 = 0.5.
        val thumbHeight = findViewById<ImageView>(R.id.fastscroll_thumb).height / 2
        val proportion =
            when {
                pos <= thumbHeight -> 0f
                pos >= height - thumbHeight -> 1f
                else ->
                        (pos - thumbHeight) /
                                (height - findViewById<ImageView>(R.id.fastscroll_thumb).height).toFloat()
            }

        // A proportion of 1 gives itemCount, which is clamped to the last index.
        val targetPos = ((proportion * itemCount).toInt())
            .coerceAtMost(itemCount - 1)
            .coerceAtLeast(0)
        recyclerView.scrollToPosition(targetPos)

        // Without a label, the bubble fades out unless a fade-out is already running.
        val index = getIndexedAdapter()?.getIndex(targetPos)
        if (index != null) {
            // A running fade-out and any pending hide are cancelled before the bubble fades back
            // in. A bubble that is already visible just gets the new label.
            if (findViewById<View>(R.id.fastscroll_bubble).visibility == View.INVISIBLE) {
                currentAnimator?.cancel()
                handler.removeCallbacks(hide)
                showBubble()
            }
            findViewById<TextView>(R.id.fastscroll_bubble_button).text = index
        } else if (currentAnimator == null) hideBubble()
    }

    private fun setScrollPosition(scrolled: Float) {
        // Thumb travel is height - thumbHeight, and values above 1 pin the thumb to the bottom.
        val proportion: Float = scrolled / height

        val thumbHalfHeight = findViewById<ImageView>(R.id.fastscroll_thumb).height * .5
        val bubbleHeight = findViewById<FrameLayout>(R.id.fastscroll_bubble).height
        // The tail's y is relative to its parent, so this is the distance from that parent's top
        // to the tail's centre.
        val bubbleTailHalfHeight = findViewById<ImageView>(R.id.fastscroll_bubble_tail).y + findViewById<ImageView>(R.id.fastscroll_bubble_tail).height * .5

        val thumbHeight = findViewById<ImageView>(R.id.fastscroll_thumb).height

        val thumbPosition =
                (proportion * (height - thumbHeight)).toInt().coerceAtMost(height - thumbHeight).coerceAtLeast(0)
        findViewById<ImageView>(R.id.fastscroll_thumb).y = thumbPosition.toFloat()

        // Align the middle of the bubble tail with the middle of the thumb
        findViewById<FrameLayout>(R.id.fastscroll_bubble).y = (findViewById<ImageView>(R.id.fastscroll_thumb).y + thumbHalfHeight - bubbleTailHalfHeight)
            .toInt()
            .coerceAtMost(height - bubbleHeight)
            .coerceAtLeast(0)
            .toFloat()
    }

    private fun showBubble() {
        // This fade-in is not stored in currentAnimator.
        if (getIndexedAdapter() != null) {
            ObjectAnimator
                .ofFloat(findViewById(R.id.fastscroll_bubble), View.ALPHA, 0f, 1f)
                .setDuration(BUBBLE_ANIMATION_DURATION)
                .apply {
                    findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.VISIBLE
                }.start()
        }
    }

    private fun updateThumbHeight() {
        // It is posted so it runs after pending layout. ThumbHeightUpdater sets the thumb to the
        // visible share of the content, at least 30dp.
        recyclerView?.let { rv ->
            findViewById<ImageView>(R.id.fastscroll_thumb).post(ThumbHeightUpdater(rv, this))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // MOVE is handled without rechecking the strip; the DOWN branch decides whether
                // the view takes the gesture.
                setRecyclerViewPosition(event.y)
                true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = false
                // The bubble stays up for BUBBLE_HIDE_DELAY before the fade-out starts.
                handler.postDelayed(hide, BUBBLE_HIDE_DELAY)
                true
            }
            MotionEvent.ACTION_DOWN -> {
                // Dragging only starts from the trailing edge strip (the left one in RTL layouts)
                when {
                    (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
                            && event.x > 40.dp
                            || ViewCompat.getLayoutDirection(this) != ViewCompat.LAYOUT_DIRECTION_RTL
                            && event.x < width - 40.dp) -> super.onTouchEvent(event)
                    else -> {
                        findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = true
                        // This keeps ancestors from intercepting the MOVE events that follow.
                        requestDisallowInterceptTouchEvent(true)
                        true
                    }
                }
            }
            else -> super.onTouchEvent(event)
        }
    }

}
