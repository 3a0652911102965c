/*
 * Hosts the tutorial as two pagers: a swipeable text pager of five TutorialPageFragment pages with
 * a tab indicator, and an image pager that follows the text pager's scroll, with the nearest image
 * growing as a page settles. Page buttons call onButtonPress, which advances both pagers or
 * completes the tutorial after the last page. BackStackEntry records whether this is the first
 * tutorial screen and uses that to choose the navigation bar, the entry slide and the head
 * styling. The two navigation fragments supply the skip, back and close controls for those cases.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.NoneNavigationFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp

class TutorialFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the first tutorial screen gets the start logo and a skip button; a missing entry or
        // any later screen shows the end logo instead.
        if (backStackEntry<BackStackEntry>()?.isFirstPage == true) {
            view.findViewById<ImageView>(R.id.toolbar_logo)?.visibility = View.VISIBLE
            view.findViewById<Button>(R.id.toolbar_skip_button)?.visibility = View.VISIBLE
            view.findViewById<Button>(R.id.toolbar_skip_button)?.setOnClickListener {
                // Skipping is recorded as an Intro click event before the tutorial is completed;
                // nothing completes when mainActivity is null.
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")

                mainActivity?.let { completeTutorial(it) }
            }
        } else {
            view.findViewById<ImageView>(R.id.toolbar_logo_end)?.visibility = View.VISIBLE
        }

        val tutorialPagerAdapter = TutorialPagerAdapter(childFragmentManager)
        view.findViewById<RtlViewPager>(R.id.pager).adapter = tutorialPagerAdapter
        // The second argument, true, lets the tabs refresh when the adapter's content changes.
        view.findViewById<TabLayout>(R.id.indicator).setupWithViewPager(view.findViewById<RtlViewPager>(R.id.pager), true)
        // Both adapters list five pages in matching order, so image index i lines up with text
        // page i while this listener drives the image pager.
        view.findViewById<RtlViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                view.findViewById<FlowPager>(R.id.imagePager)?.let { imagePager ->
                    val padding = (-20).dp
                    // Mirror the scroll direction for right-to-left layouts
                    val scale = if (ViewCompat.getLayoutDirection(imagePager) == 1) -1 else 1

                    // offset is the scroll position in pages, negated for right-to-left; page 1
                    // scrolled a quarter of the way gives 1.25, or -1.25 in right-to-left.
                    val offset = scale * (position + positionOffset)
                    // rint rounds to the nearest page, with halves going to the even number, so
                    // 1.25 gives 1 and 1.5 gives 2.
                    val absOffsetLeft = Math.rint(offset.toDouble()).toFloat()
                    // diff is the distance from that nearest page scaled to 0..1: 0 when settled
                    // and 1 at the midpoint, so 1.25 gives 0.5.
                    val diff = Math.abs(offset - absOffsetLeft) / 0.5F
                    val maxScaleDiff = .3F
                    val scaleDiff = maxScaleDiff * diff
                    // The nearest image shrinks from full size to 0.7 as diff rises; at 1.25 its
                    // scale is 1 - 0.3 * 0.5 = 0.85.
                    val imgScale = 1F - scaleDiff

                    // The image pager is scrolled directly by its width times offset rather than
                    // through setCurrentItem, so it tracks the swipe continuously; in
                    // right-to-left the value is negative.
                    imagePager.scrollX = (imagePager.width * offset).toInt()

                    (0 until imagePager.childCount)
                            .map { Pair(imagePager.getChildAt(it), it) }
                            .forEach {
                                // Children are matched by child index against the rounded page.
                                // That child is scaled and shifted by diff times -20dp (-10dp at
                                // 1.25, 0 when settled); every other image stays at 0.7 scale and
                                // -20dp.
                                if (it.second == Math.abs(absOffsetLeft).toInt()) {
                                    it.first.findViewById<ImageView>(R.id.image)?.scaleX = imgScale
                                    it.first.findViewById<ImageView>(R.id.image)?.scaleY = imgScale

                                    it.first.findViewById<ImageView>(R.id.image)?.translationY = diff * padding
                                } else {
                                    it.first.findViewById<ImageView>(R.id.image)?.scaleX = 1F - maxScaleDiff
                                    it.first.findViewById<ImageView>(R.id.image)?.scaleY = 1F - maxScaleDiff

                                    it.first.findViewById<ImageView>(R.id.image)?.translationY = padding
                                }
                            }
                }
            }
        })
        // With five pages this keeps four pages on each side, so all image pages stay attached and
        // the scaling loop can reach each of them; max keeps the limit at least 1.
        view.findViewById<FlowPager>(R.id.imagePager)?.offscreenPageLimit = Math.max(1, tutorialPagerAdapter.count - 1)
        view.findViewById<FlowPager>(R.id.imagePager)?.adapter = TutorialImagePagerAdapter(childFragmentManager)
    }

    /**
     * Moves both pagers to the next page, or completes the tutorial once past the last text page.
     * From page 4 of 5, newPosition is 5, which is not below the count, so completeTutorial runs;
     * a missing adapter counts as zero pages and also completes.
     */
    fun onButtonPress() {
        view?.findViewById<RtlViewPager>(R.id.pager)?.let {

            it.currentItem.inc().let { newPosition ->
                if (newPosition < (it.adapter?.count ?: 0)) {
                    it.setCurrentItem(newPosition, true)
                } else {
                    mainActivity?.let { completeTutorial(it) }
                }

                // The image pager is moved separately and only while in range for its own adapter.
                view?.findViewById<FlowPager>(R.id.imagePager)?.let {
                    if (newPosition < (it.adapter?.count ?: 0)) {
                        it.setCurrentItem(newPosition, true)
                    }
                }
            }
        }
    }

    /**
     * Builds each text page on demand from its factory; the array order is the page order, and
     * getItem throws for a position outside it.
     */
    class TutorialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = arrayOf<() -> TutorialPageFragment>(
                TutorialCoverPageFactory,
                TutorialContentPageTwoFactory,
                TutorialContentPageThreeFactory,
                TutorialContentPageFourFactory,
                TutorialContentPageFiveFactory
        )

        override fun getItem(position: Int): Fragment = fragments[position]()

        override fun getCount(): Int = fragments.size
    }

    /**
     * Supplies the image pages in the same order as TutorialPagerAdapter, which the scroll
     * listener relies on when matching indexes.
     */
    class TutorialImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = arrayOf<() -> TutorialImagePageFragment>(
                TutorialImagePageOneFactory,
                TutorialImagePageTwoFactory,
                TutorialImagePageThreeFactory,
                TutorialImagePageFourFactory,
                TutorialImagePageFiveFactory
        )

        override fun getItem(position: Int): Fragment = fragments[position]()

        override fun getCount(): Int = fragments.size
    }

    /**
     * Back stack entry for a tutorial screen; isFirstPage is its only state and decides how the
     * screen is framed.
     */
    data class BackStackEntry(val isFirstPage: Boolean) : BackStack.Entry(), KParcelable {
        /**
         * Only later tutorial screens slide in.
         */
        override val slideOnEnter: Boolean
            get() = !isFirstPage

        /**
         * Mobile landscape uses no navigation bar on the first page and a back-only bar otherwise;
         * other layouts use FirstPageNavigationFragment or NavigationFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                if (isFirstPage) {
                    NoneNavigationFragment::class.java
                } else {
                    LandscapeBackNavigationFragment::class.java
                }
            } else {
                if (isFirstPage) {
                    FirstPageNavigationFragment::class.java
                } else {
                    NavigationFragment::class.java
                }
            }
        }

        /**
         * The blue gradient is shown in every case except later pages in mobile landscape.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean = !mainActivity.resources.isMobileLandscape || isFirstPage

        override val bodyFragmentClass: Class<out BaseFragment> = TutorialFragment::class.java

        /**
         * The tutorial has no head: an empty head fragment and zero height and width.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = NoneHeadFragment::class.java

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int = 0

        override fun headWidth(mainActivity: MainActivity, logicalWidth: Int, logicalHeight: Int, bottomBarHeight: Int): Int = 0

        /**
         * Reads the single boolean in the same order writeToParcel writes it, so adding a field
         * means changing both.
         */
        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override fun writeToParcel(dest: Parcel, flags: Int) {
            ParcelCompat.writeBoolean(dest, isFirstPage)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Navigation bar for the first tutorial screen, with a logo and a skip button that
     * shared-element transitions can match by id.
     */
    class FirstPageNavigationFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(R.id.navigation_logo)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<ImageView>(R.id.navigation_logo)?.visibility = View.VISIBLE
            view.findViewById<Button>(R.id.skip_button)?.visibility = View.VISIBLE

            // Same skip behaviour as the toolbar skip button in TutorialFragment.
            view.findViewById<Button>(R.id.skip_button)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")

                mainActivity?.let { completeTutorial(it) }
            }

            // transitionViews is filled before super.onViewCreated runs; listOfNotNull drops any
            // view the layout lacks.
            transitionViews = listOfNotNull(
                    view.findViewById<ImageView>(R.id.navigation_logo),
                    view.findViewById<Button>(R.id.skip_button),
                    view.findViewById<View>(R.id.navigation_divider))

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Each view starts fully transparent and is handed to FadeInAfterLayout once laid out; the
         * view parameter is ignored and the fragment's own view is searched.
         */
        override fun animateEntry(view: View) {
            listOfNotNull(this.view?.findViewById<ImageView>(R.id.navigation_logo),
                    this.view?.findViewById<Button>(R.id.skip_button),
                    this.view?.findViewById<View>(R.id.navigation_divider)).forEach {
                it.alpha = 0f

                it.afterLaidOut(FadeInAfterLayout(it, this))
            }
        }
    }

    /**
     * Navigation bar for later tutorial screens, with back and close buttons.
     */
    class NavigationFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(
                    R.id.navigation_back_button,
                    R.id.navigation_close_button)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            backButton?.visibility = View.VISIBLE
            closeButton?.visibility = View.VISIBLE

            transitionViews = listOfNotNull(
                    backButton,
                    closeButton,
                    view.findViewById<View>(R.id.navigation_divider))

            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Looked up on every access, so both are null until the view exists.
         */
        override val backButton: View?
            get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

        override val closeButton: View?
            get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

    }

}
