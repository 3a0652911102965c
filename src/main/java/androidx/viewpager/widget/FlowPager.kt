/*
 * Configures a pager that changes pages only when code sets the current item, because it refuses
 * all touch and key input, and that can show its horizontal paging as vertical movement. The
 * orientation attribute read at construction sets the vertical flag. That flag's setter installs
 * or removes the vertical transformer and picks the matching overscroll mode. While the flag is
 * set, the scroll-capability checks report horizontal paging ability as vertical.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.R

/**
 * defStyleAttr and defStyleRes are used only to read the styled attributes; the superclass
 * receives just context and attrs.
 */
class FlowPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RtlViewPager(context, attrs) {

    /**
     * Assigning the current value does nothing; in vertical mode pages are drawn in reverse order
     * and the overscroll effect is turned off.
     */
    var vertical = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    setPageTransformer(true, VerticalPageTransformer())
                    overScrollMode = OVER_SCROLL_NEVER
                } else {
                    setPageTransformer(false, null)
                    overScrollMode = OVER_SCROLL_ALWAYS
                }
            }
        }

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPager,
            defStyleAttr, defStyleRes)

        try {
            // An orientation value of 1 selects vertical mode; a missing attribute defaults to 0,
            // which is horizontal.
            vertical = attributes.getInteger(R.styleable.FlowPager_android_orientation, 0) == 1
        } finally {
            attributes.recycle()
        }
    }

    /**
     * Leaves only pages within one page of the center visible and moves them vertically, downward
     * for positive positions in left-to-right layout and upward in right-to-left.
     */
    private class VerticalPageTransformer : PageTransformer {

        override fun transformPage(view: View, position: Float) {
            when {
                position <= -1f -> // This page is way off-screen to the left.
                    view.alpha = 0f
                position < 1f -> { // Cancel the horizontal slide and move the page vertically instead
                    view.alpha = 1f
                    // Example: at position 0.5 on a 1000 px wide page, translationX is -500, which
                    // cancels the half-page slide the pager applied.
                    view.translationX = view.width * -position

                    val y = position * view.height *
                            if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1 else 1

                    view.translationY = y
                }
                else -> // This page is way off-screen to the right.
                    view.alpha = 0f
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // never intercept touch events
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // never consume touch events
        return false
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        // never consume key events
        return false
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return !vertical && super.canScrollHorizontally(direction)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        // In vertical mode the pager's horizontal paging ability is reported as vertical
        // scrollability, the direction in which pages appear to move.
        return if (vertical) super.canScrollHorizontally(direction) else super.canScrollVertically(direction)
    }
}
