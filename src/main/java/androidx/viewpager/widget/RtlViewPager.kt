/*
 * Mirrors a ViewPager's page order in right-to-left layouts. Callers always use logical indices,
 * while the underlying pager works on mirrored ones computed as count - index - 1. The adapter
 * given to setAdapter is wrapped so every position it receives is flipped. Page-change listeners
 * are wrapped so reported positions and scroll offsets come back flipped, and the current-item
 * getter and setters flip the same way. The direction lives in rtlState, which
 * onRtlPropertiesChanged updates and the saved view state preserves; the class also sizes an
 * unspecified height from the tallest child and derives a default scroll velocity from
 * transitionDuration.
 */
package androidx.viewpager.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.util.KParcelable
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

open class RtlViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Holds 1 in right-to-left layout and 0 otherwise; every index mirror in this class reads it
     * through isRtl.
     */
    private var rtlState: Int = 0
    /**
     * Maps each listener passed to addOnPageChangeListener to its wrapper so
     * removeOnPageChangeListener can find what was registered; adding the same listener again
     * replaces its map entry.
     */
    private val listenerWrappers = HashMap<OnPageChangeListener, OnPageChangeListenerWrapper>()
    /**
     * Used by smoothScrollTo to derive a velocity when none is given; it is 400 unless the styled
     * attribute sets another value.
     */
    var transitionDuration: Int = 400

    private val isRtl: Boolean
        get() = rtlState == LAYOUT_DIRECTION_RTL

    init {
        val styledAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.RtlViewPager, 0, 0)

        try {
            transitionDuration = styledAttributes.getInteger(R.styleable.RtlViewPager_transitionDuration, 400)
        } finally {
            styledAttributes.recycle()
        }
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val wrapper = OnPageChangeListenerWrapper(listener)
        listenerWrappers[listener] = wrapper
        super.addOnPageChangeListener(wrapper)
    }

    override fun getAdapter(): PagerAdapter? {
        val adapter = super.getAdapter()
        // Hands back the adapter originally passed to setAdapter rather than the mirroring wrapper
        // the superclass holds.
        return if (adapter is DelegatingPagerAdapter) adapter.delegate else null
    }

    override fun getCurrentItem(): Int {
        val item = super.getCurrentItem()
        val adapter = super.getAdapter()
        // Example: with 5 pages in right-to-left layout, internal item 0 is reported as logical
        // item 4.
        return if (adapter != null && isRtl) {
            adapter.count - item - 1
        } else {
            item
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec

        // With an unspecified height, the tallest child's height is used as an exact height.
        val modeHeight = View.MeasureSpec.getMode(heightMeasureSpec)
        if (modeHeight == View.MeasureSpec.UNSPECIFIED) {
            var maxHeight = 0
            // Children are measured with the pager's width spec and no height limit; with no
            // children the height becomes exactly 0.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                maxHeight = maxHeight.coerceAtLeast(child.measuredHeight)
            }
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // Restoring rtlState before the superclass state keeps isRtl matching the direction that
        // was in force when the state was saved.
        rtlState = state.rtlState

        super.onRestoreInstanceState(state.superState)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)

        val newRtlState = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else 0
        if (newRtlState != rtlState) {
            val adapter = super.getAdapter()
            // Read through the overridden getter while rtlState still holds the old direction, so
            // item is the logical page; assigning it after the flip puts the same logical page
            // back at its new internal index.
            val item = if (adapter != null) currentItem else 0
            rtlState = newRtlState
            if (adapter != null) {
                // Every internal position changes with the direction; the wrapper's
                // getItemPosition then reports unchanged pages as POSITION_NONE so they are
                // rebuilt.
                adapter.notifyDataSetChanged()
                currentItem = item
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // The direction is stored next to the superclass state so it is known again on restore.
        return SavedState(superState!!, rtlState)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        // A listener that was never added through addOnPageChangeListener is ignored.
        val wrapper = listenerWrappers.remove(listener)
        if (wrapper != null) {
            super.removeOnPageChangeListener(wrapper)
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // The superclass only ever sees the mirroring wrapper; passing null clears the adapter.
        super.setAdapter(if (adapter != null) PagerAdapterWrapper(adapter) else null)

        // set first item by default
        currentItem = 0
    }

    override fun setCurrentItem(item: Int) {
        val adapter = super.getAdapter()
        // Maps the logical index to the internal one; without an adapter the index passes through
        // unchanged.
        super.setCurrentItem(if (adapter != null && isRtl) adapter.count - item - 1 else item)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val adapter = super.getAdapter()
        var myItem = item
        if (adapter != null && isRtl) {
            myItem = adapter.count - item - 1
        }
        super.setCurrentItem(myItem, smoothScroll)
    }

    override fun setOnPageChangeListener(listener: OnPageChangeListener) {
        // This wrapper is not stored in listenerWrappers, so removeOnPageChangeListener cannot
        // remove it.
        super.setOnPageChangeListener(OnPageChangeListenerWrapper(listener))
    }

    override fun smoothScrollTo(x: Int, y: Int, velocity: Int) {
        var velocity = velocity
        // Only a zero velocity takes this branch. Example: a 1000 px wide pager with no padding
        // gives pageOffset 500 and distance 500 plus the sine factor times 500. With the default
        // duration of 400 the velocity is 10 times that distance, so doubling transitionDuration
        // halves the velocity.
        if (abs(velocity) <= 0) {
            val width = measuredWidth
            val offsetPixels = width - paddingLeft - paddingRight
            val pageOffset = offsetPixels / 2
            val distanceRatio = sin(0.23561947f)
            val distance = pageOffset.toFloat() + distanceRatio * pageOffset.toFloat()
            velocity = (4000.0f * distance / transitionDuration.toFloat()).roundToInt()
        }
        super.smoothScrollTo(x, y, velocity)
    }

    /**
     * Parcelable state holding the superclass state and rtlState, written and read in that order.
     */
    internal class SavedState : KParcelable {
        val superState: Parcelable?
        val rtlState: Int

        private constructor(parcel: Parcel, loader: ClassLoader?) {
            // Falls back to this class's own loader when the parcel is read without one.
            val classLoader = loader ?: javaClass.classLoader
            superState = parcel.readParcelable<Parcelable>(classLoader)
            rtlState = parcel.readInt()
        }

        constructor(superState: Parcelable, rtlState: Int) {
            this.superState = superState
            this.rtlState = rtlState
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(superState, flags)
            out.writeInt(rtlState)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(source, loader)
                }

                override fun createFromParcel(source: Parcel): SavedState {
                    return createFromParcel(source, SavedState::class.java.classLoader!!)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Translates the superclass's internal positions into logical ones before forwarding them to
     * the wrapped listener; scroll-state changes pass through unchanged.
     */
    private inner class OnPageChangeListenerWrapper(private val delegate: OnPageChangeListener) : OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            delegate.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            var position = position
            var positionOffset = positionOffset
            var positionOffsetPixels = positionOffsetPixels
            val totalWidth = width
            val adapter = super@RtlViewPager.getAdapter()
            if (isRtl && adapter != null) {
                val count = adapter.count
                // In right-to-left layout the offset is measured from the internal page's right
                // edge. The loop then walks forward through internal pages, subtracting each
                // page's pixel width until the offset is used up.
                var currOffset = positionOffsetPixels + (totalWidth.toFloat() * (1.0f - adapter.getPageWidth(position))).toInt()
                while (position < count && currOffset > 0) {
                    currOffset -= (adapter.getPageWidth(++position) * totalWidth.toFloat()).toInt()
                }
                // Example: 3 pages of width 1 in a 1000 px pager, internal position 0 at 300 px,
                // makes currOffset go from 300 to -700 at position 1. The listener then gets
                // logical page 1 with 700 px and an offset of 0.7.
                position = count - position - 1
                positionOffsetPixels = -currOffset
                positionOffset = positionOffsetPixels.toFloat() / (totalWidth.toFloat() * adapter.getPageWidth(position))
            }
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            val adapter = super@RtlViewPager.getAdapter()
            var position = position
            if (isRtl && adapter != null) {
                // Example: with 4 pages in right-to-left layout, internal selection 0 is reported
                // as logical page 3.
                position = adapter.count - position - 1
            }
            delegate.onPageSelected(position)
        }
    }

    /**
     * Adapter handed to the superclass: while isRtl is true, each callback flips the position with
     * count - position - 1 before calling the wrapped adapter, and otherwise passes it unchanged.
     */
    private inner class PagerAdapterWrapper(adapter: PagerAdapter) : DelegatingPagerAdapter(adapter) {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            super.destroyItem(container, position, `object`)
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            super.destroyItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int {
            val position = super.getItemPosition(`object`)
            return if (isRtl) {
                // In right-to-left layout, unchanged pages are reported as POSITION_NONE so the
                // pager rebuilds them after a direction change; other positions are mirrored.
                if (position == PagerAdapter.POSITION_NONE || position == PagerAdapter.POSITION_UNCHANGED) {
                    PagerAdapter.POSITION_NONE
                } else {
                    count - position - 1
                }
            } else position
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(if (isRtl) count - position - 1 else position)
        }

        override fun getPageWidth(position: Int): Float {
            return super.getPageWidth(if (isRtl) count - position - 1 else position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            return super.instantiateItem(container, position)
        }

        override fun instantiateItem(container: View, position: Int): Any {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            return super.instantiateItem(container, position)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            super.setPrimaryItem(container, position, `object`)
        }

        override fun setPrimaryItem(container: View, position: Int, `object`: Any) {
            var position = position
            if (isRtl) {
                position = count - position - 1
            }
            super.setPrimaryItem(container, position, `object`)
        }
    }
}
