/*
 * Hosts the body of the messages screen: a tab strip and a pager whose pages come from a
 * single-entry tab list. It also provides a back-stack entry that tells the main activity which
 * head, navigation and sizes go with it. When the pager adapter reports a page view, the fragment
 * swaps the list it exposes as recyclerView, so the base class follows the visible page. The
 * friends messages page reads header from here to pad its list in landscape. The entry carries no
 * state, so restoring it from a parcel just builds a new one.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

internal class MessagesFragment: BaseFragment() {
    companion object {
        private val invitesTab = SubPageTabData(
            "account_messages_heading",
            MessagesTabFriendsFragment::class.java
        )

        /**
         * The pager and the tab layout both take their pages and titles from this list, so a tab
         * added here adds a page.
         */
        private fun tabData(): List<SubPageTabData> {
            return listOf(invitesTab)
        }
    }

    private var currentRecyclerView: RecyclerView? = null
    override val recyclerView: RecyclerView? get() = currentRecyclerView
    val header: View get() = requireView().findViewById<FrameLayout>(R.id.toolbar_container)
    override val toolbar: View get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Only fragments placed in the head container are searched, and only the first landscape
        // profile head found is changed. When another head class sits there, nothing happens.
        fragmentManager?.fragments?.filter { it.id == R.id.head }
            ?.filterIsInstance<ProfileLandscapeHeadFragment>()?.firstOrNull()
            ?.setTabButtonSelection(-2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabs = tabData()

        // Runs with each page view the adapter hands back. Scroll listeners on the previous list
        // are removed first so they stop reacting to a page no longer shown. If the view is not a
        // group or has no RecyclerView child, currentRecyclerView becomes null.
        val pagerAdapter = SubPageTabPagerAdapter(childFragmentManager, tabs) { v ->
            currentRecyclerView?.clearOnScrollListeners()
            // The first direct child of the page that is a RecyclerView
            currentRecyclerView = (v as? ViewGroup)?.let { group ->
                (0 until group.childCount).mapNotNull { group.getChildAt(it) }
            }?.firstOrNull { it is RecyclerView } as? RecyclerView
            scrollViewChanged(true)
        }

        view.findViewById<FlowPager>(R.id.tab_pager)?.adapter = pagerAdapter
        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.apply {
            getTitleKey = pagerAdapter::getTitleKey
            setupWithViewPager(view.findViewById<FlowPager>(R.id.tab_pager), false)
        }
    }

    class BackStackEntry(): BackStack.Entry() {
        companion object CREATOR: Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        override val slideOnEnter: Boolean get() = true

        override val bodyFragmentClass: Class<out BaseFragment> get() = MessagesFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is tested before small screen, so a small phone turned sideways still gets
            // the landscape profile head.
            return if (mainActivity.resources.isMobileLandscape) {
                ProfileLandscapeHeadFragment::class.java
            } else if (mainActivity.resources.isSmallScreen) {
                LoggedInNarrowHeadFragment::class.java
            } else {
                LoggedInHeadFragment::class.java
            }
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean =
            !mainActivity.resources.isMobileLandscape

        /**
         * Width and left margin come from the landscape profile head in every orientation, not
         * only when that head is shown.
         */
        override fun headWidth(mainActivity: MainActivity, minWidth: Int, maxWidth: Int, fullWidth: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(minWidth, maxWidth, fullWidth)
        }

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            // Only the top margin and the screen size matter here; availableHeight and
            // headBottomMargin are not used.
            val height = if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight
            } else {
                HeadFragments.wideHeight
            }

            // The head is as tall as headTopMargin plus the rounded fixed height, e.g. headTopMargin
            // 300 and a height of 120.4 give 420.
            return headTopMargin + height.roundToInt()
        }

        override fun panelLeftMargin(mainActivity: MainActivity, minWidth: Int, maxWidth: Int, fullWidth: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(minWidth, maxWidth, fullWidth)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Nothing is written because the entry holds no fields, and createFromParcel matches this
         * by reading nothing.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }
    }
}
