/*
 * Runs a multi-page flow: a pager of FlowPageFragment pages built from the subclass's fragments
 * factories, plus a separate head fragment with up to three step titles and a phase indicator.
 * While the pager scrolls, the listener takes the headProgress of the page being approached, or
 * else lets the head derive a step from the fractional position, and passes it to the head's
 * setProgress. The head is found by container id in this fragment's manager, so it must be added
 * there separately.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.dp
import com.sellerex.id.view.FlowPhaseIndicator
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

abstract class FlowFragment : BaseFragment() {
    /**
     * The title at the current step is fully opaque and the others are dimmed; titleViews is
     * filled in onCreateView and emptied in onDestroyView.
     */
    class HeadFragment : BaseFragment() {
        private var titleViews = listOf<TextView>()

        /**
         * Shifts the pager position down one page, so pager page 1 is title 0; with clamping and 3
         * titles, 3.6 becomes 2.6 then 2, and 0.4 becomes 0 instead of -1.
         */
        fun getProgress(position: Float): Int {
            val lastPosition = kotlin.math.max(1f, titleViews.size.toFloat() - 1f)
            val clampedPosition = if (arguments?.getBoolean(CLAMP_POSITION) == true) {
                val value = position - 1.0f
                when {
                    value < 0f -> 0f
                    value > lastPosition -> lastPosition
                    else -> value
                }
            } else {
                position - 1.0f
            }

            return clampedPosition.roundToInt()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View = inflater.inflate(R.layout.fragment_flow_head, container, false).apply {
            val title0 = arguments?.getString(TITLE0)
            val title1 = arguments?.getString(TITLE1)
            val title2 = arguments?.getString(TITLE2)

            // With only two titles the middle title view is dropped
            if (title2 == null) {
                // Once removed, the later findViewById for it returns null, so listOfNotNull holds
                // two views and title1 lands in the flowProgressTitle2 view.
                findViewById<TextView>(R.id.flowProgressTitle1)?.let { (it.parent as? ViewGroup)?.removeView(it) }
            }

            titleViews = listOfNotNull(
                findViewById<TextView>(R.id.flowProgressTitle0),
                findViewById<TextView>(R.id.flowProgressTitle1),
                findViewById<TextView>(R.id.flowProgressTitle2)
            )

            listOf(title0, title1, title2).forEachIndexed { i, titleKey ->
                titleViews.getOrNull(i)?.let {
                    titleKey?.also { key -> it.setTextKey(key) }
                }
            }

        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Returning false leaves the touch unconsumed after focus is cleared.
            view.setOnTouchListener { v: View?, event: MotionEvent? ->
                (activity as Activity?)?.currentFocus?.clearFocus()
                return@setOnTouchListener false
            }
        }

        fun setProgress(position: Int) {
            // Kept at least 1 so the division below works with one title; with 3 titles position 1
            // sets the indicator to 0.5, with 2 titles it fills it.
            val lastPosition = kotlin.math.max(1f, titleViews.size.toFloat() - 1f)

            titleViews.forEachIndexed { i, titleView ->
                titleView.alpha =
                    if (position == i) 1f else 0.5f
            }

            requireView().findViewById<FlowPhaseIndicator>(R.id.flowProgressBar)?.progress = position / lastPosition
        }

        override fun onDestroyView() {
            super.onDestroyView()
            titleViews = listOf()
        }

        companion object {
            private const val TITLE0 = "title0"
            private const val TITLE1 = "title1"
            private const val TITLE2 = "title2"
            private const val CLAMP_POSITION = "clampPosition"

            /**
             * Passing null for title2 gives the two-title layout.
             */
            @JvmStatic
            fun newInstance(
                title0: String,
                title1: String,
                title2: String?,
                clampPosition: Boolean = true
            ) = HeadFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putString(TITLE0, title0)
                    putString(TITLE1, title1)
                    putString(TITLE2, title2)
                    putBoolean(CLAMP_POSITION, clampPosition)
                }
            }
        }
    }

    /**
     * Searched in this fragment's own manager, not childFragmentManager; when no HeadFragment sits
     * in the head container, head updates are skipped.
     */
    private val headFragment get(): HeadFragment? = fragmentManager
        ?.fragments
        ?.filter { it.id == R.id.head }
        ?.filterIsInstance<HeadFragment>()
        ?.firstOrNull()

    private class FlowPageAdapter(
        fm: FragmentManager,
        private val fragments: Array<() -> FlowPageFragment>
    ) : FragmentPagerAdapter(fm) {

        // Weakly held pages by position; getFragmentAt returns null for pages not yet created or
        // already collected.
        private val pageRefs = mutableMapOf<Int, WeakReference<FlowPageFragment>>()

        fun getFragmentAt(position: Int) =
            pageRefs[position]?.get()

        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also {
                // Recorded here rather than in getItem because this also returns pages the manager
                // restored, which getItem never builds.
                pageRefs[position] = WeakReference(it as FlowPageFragment)
            }
        }
    }

    abstract val fragments: Array<() -> FlowPageFragment>

    abstract class BackStackEntry : BackStack.Entry() {
        abstract override fun newHeadFragment(mainActivity: MainActivity): BaseFragment

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        override fun headFragmentTag(mainActivity: MainActivity) = "${bodyFragmentTag}\$${headFragmentClass(mainActivity)}"

        // Left plus the space remaining after 380 dp of margin, clamped to 100 to 180 dp: 500 dp
        // available gives 120 dp, while 450 dp gives 70, raised to 100.
        override fun headWidth(mainActivity: MainActivity, width: Int, left: Int, right: Int): Int {
            val minWidth = 100.dp
            val maxWidth = 180.dp

            val fullHorizontalMargin = 380.dp
            val horizontalMargin = width - left - right - fullHorizontalMargin
            return left + when {
                horizontalMargin < minWidth -> minWidth
                horizontalMargin > maxWidth -> maxWidth
                else -> horizontalMargin
            }.roundToInt()
        }

        // Top plus the space remaining after 410 dp, clamped between 70 dp and 20% of the
        // available height: 600 dp gives 190, capped to 120. The minimum is checked first, so 300
        // dp gives 70 dp although the cap is 60.
        override fun headHeight(mainActivity: MainActivity, height: Int, top: Int, bottom: Int): Int {
            val minHeight = 70.dp
            val maxHeightPercentage = 0.2f
            val maxHeight = (height - top - bottom) * maxHeightPercentage

            val fullVerticalMargin = 410.dp
            val verticalMargin = height - top - bottom - fullVerticalMargin
            return top + when {
                verticalMargin < minHeight -> minHeight
                verticalMargin > maxHeight -> maxHeight
                else -> verticalMargin
            }.roundToInt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the same instance and its fields across configuration changes.
        retainInstance = true
    }

    override fun onDestroy() {
        // No predicate is passed, so the keyboard is hidden whenever an activity is attached.
        hideKeyboardUnless()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val adapter = FlowPageAdapter(childFragmentManager, fragments)
        requireView().findViewById<FlowPager>(R.id.flowPager).also {
            it.adapter = adapter
        }

        requireView().findViewById<FlowPager>(R.id.flowPager).also { flowPager ->
            flowPager.addOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                        // A positive offset means the pager is moving toward page i + 1, so that
                        // page is asked; at rest page i is.
                        val offset = when {
                            v == 0f -> 0
                            v > 0 -> 1
                            else -> -1
                        }
                        val pageFragment = adapter.getFragmentAt(i + offset)

                        // With no override, i = 1 and v = 0.3 give getProgress(1.3) = 0.
                        val progress = pageFragment?.headProgress ?: headFragment?.getProgress(i + v) ?: 0
                        headFragment?.setProgress(progress)
                    }

                    override fun onPageSelected(position: Int) {
                        adapter.getFragmentAt(position)?.onTabWillBecomeSelected()
                    }
                }
            )
        }
    }

    open fun moveToNext() {
        requireView().findViewById<FlowPager>(R.id.flowPager)?.apply {
            currentItem += 1
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // On the first page, reset the head and notify the first page directly
        if (requireView().findViewById<FlowPager>(R.id.flowPager).currentItem == 0) {
            headFragment?.setProgress(0)
            (requireView().findViewById<FlowPager>(R.id.flowPager).adapter as? FlowPageAdapter)?.getFragmentAt(0)?.onTabWillBecomeSelected()
        }
    }

    /**
     * Skips hiding only when a view has focus and the predicate accepts it.
     */
    fun hideKeyboardUnless(view: ((View) -> Boolean)? = null) {
        val focus = activity?.currentFocus

        when {
            focus != null && view?.invoke(focus) == true -> Unit
            else -> activity?.let { it.hideKeyboard() }
        }
    }

}
