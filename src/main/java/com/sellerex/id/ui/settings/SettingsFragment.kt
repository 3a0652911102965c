/*
 * Builds the settings screen as a tab pager: a general tab always, plus a subscriptions tab unless
 * the configuration marks a young player. The pager adapter reports each page's view, and the
 * fragment keeps the current NestedScrollView so the base class's nestedScrollView follows the
 * visible tab. BackStackEntry tells the main activity which head and navigation fragments to pair
 * with this body, chosen by mobile-landscape and small-screen checks, and how to size the head.
 * The entry holds no state, so it parcels to nothing and restores as a fresh default.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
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
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

internal class SettingsFragment : BaseFragment() {
    /**
     * The adapter callback sets this whenever the page view changes; it is null if the page root
     * is not a NestedScrollView.
     */
    private var currentScrollView: NestedScrollView? = null

    override val nestedScrollView: NestedScrollView?
        get() = currentScrollView

    override val toolbar: View
        get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Clears the tab highlight, using -1, only when the fragment in the head container is a
        // ProfileLandscapeHeadFragment; other head types are left alone.
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<ProfileLandscapeHeadFragment>()?.firstOrNull()?.setTabButtonSelection(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // scrollViewChanged(true) runs after each swap so the base class reacts to the new scroll
        // view.
        val tabPagerAdapter = SubPageTabPagerAdapter(childFragmentManager, tabData()) { pageView ->
            currentScrollView = pageView as? NestedScrollView
            scrollViewChanged(true)
        }
        // The safe call leaves the pager without an adapter if the layout has no tab_pager.
        requireView().findViewById<FlowPager>(R.id.tab_pager)?.adapter = tabPagerAdapter

        requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.also {
            // The tab layout gets its titles from the adapter, that is, the title keys given in
            // SubPageTabData.
            it.getTitleKey = tabPagerAdapter::getTitleKey
            it.setupWithViewPager(requireView().findViewById<FlowPager>(R.id.tab_pager), false)
        }
    }

    /**
     * Both writeToParcel and the Parcel constructor ignore the parcel, so every restored entry
     * matches a newly built one.
     */
    internal class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val bodyFragmentClass: Class<out BaseFragment> = SettingsFragment::class.java
        override val slideOnEnter = true

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is checked first, so a small screen in mobile landscape still gets
            // ProfileLandscapeHeadFragment.
            return when {
                mainActivity.resources.isMobileLandscape -> ProfileLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> LandscapeCloseNavigationFragment::class.java
                else -> BackNavigationFragment::class.java
            }
        }

        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            // The extra head height is added to headTopMargin after rounding, e.g. 200 plus a
            // narrowHeight of 56.4 gives 256.
            return headTopMargin + if(mainActivity.resources.isSmallScreen) HeadFragments.narrowHeight.roundToInt() else HeadFragments.wideHeight.roundToInt()
        }

        /**
         * Width and the left margin come from ProfileLandscapeHeadFragment's helpers in every
         * orientation, not only in landscape.
         */
        override fun headWidth(mainActivity: MainActivity, measuredWidth: Int, defaultValue: Int, fixedPanelWidth: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(measuredWidth, defaultValue, fixedPanelWidth)
        }

        override fun panelLeftMargin(mainActivity: MainActivity, measuredWidth: Int, defaultValue: Int, fixedPanelWidth: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(measuredWidth, defaultValue, fixedPanelWidth)
        }

        /**
         * The blue gradient shows in every layout except mobile landscape.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return mainActivity.resources.isMobileLandscape.not()
        }

        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            /**
             * Parcelable needs this CREATOR; newArray returns an array of nulls with the requested
             * size.
             */
            @JvmField val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

        }
    }

    companion object {
        /**
         * This is evaluated on each onViewCreated, so the tab set follows the young-player setting
         * each time the view is built.
         */
        private fun tabData(): List<SubPageTabData> {
            return if (SupercellId.sharedServices.configuration.isYoungPlayer()) {
                listOf(generalTab)
            } else {
                listOf(generalTab, subscriptionsTab)
            }
        }
        /**
         * The first argument is a title key that the tab layout reads through getTitleKey, paired
         * with the fragment class shown for that tab.
         */
        private val generalTab = SubPageTabData("account_settings_heading", SettingsGeneralTabFragment::class.java)
        private val subscriptionsTab = SubPageTabData("account_settings_subscriptions_heading", SettingsSubscriptionsTabFragment::class.java)
    }

}
