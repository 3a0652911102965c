/*
 * Shows the player's own profile: a header with avatar, name and online status, badges for
 * messages and add-friends, and a two-page tab pager holding the friends and connected-games
 * pages. Four shared service streams (profile, friends, client state and shop) are subscribed in
 * onAttach and dropped in onDetach. Their handlers write into the view only when it exists, and
 * onActivityCreated calls three of them with the current state after wiring the buttons and tabs.
 * The selected tab is kept in currentItem, saved and restored with instance state, and handed to a
 * landscape head fragment in onStart, which onStop unbinds again. BackStackEntry tells the back
 * stack how to lay this screen out, and animateIn and animateOut fade header parts according to
 * the transition kind.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.storage.ShopData
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.isSortOfATablet
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.TabData
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.initTabButtons
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.setTabButtonSelection
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.updateTabButtons
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.MyAvatarView
import kotlinx.coroutines.CompletableDeferred
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Counts owned season-pass items tied to at least one app listed in the SHOW_GAME_PASS remote
 * setting. A missing setting acts as an empty list, and a shop result that is not Left gives 0.
 * For example, two season passes of which only one is for a listed app count as 1.
 */
fun ShopData.countPasses(): Int
    = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS).orEmpty().let { gamePassApps ->
        shopItems.left?.inventory?.count {
            it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { application ->
                application in gamePassApps
            }
        } ?: 0
    }

internal class ProfileFragment : BaseFragment() {

    companion object {
        /**
         * Bundle key under which the selected tab index is saved.
         */
        private const val SELECTED_TAB = "selectedTab"

        /**
         * Tab order matters: index 0 is the friends page, which is the only page that shows the
         * add-friends button.
         */
        val tabData = listOf(
                TabData(
                        "account_friends_tab",
                        "tab_icon_face_blue.png",
                        "tab_icon_face_red.png",
                        "tab_icon_face_disabled.png",
                        "tab_icon_face_disabled.png",
                        FriendsFragment::class.java)
                ,
                TabData(
                        "account_games_tab",
                        "tab_icon_star.png",
                        "tab_icon_sword.png",
                        "tab_icon_star_disabled.png",
                        "tab_icon_sword_disabled.png",
                        ConnectedGamesFragment::class.java)
        )
    }

    /**
     * Index of the selected page; the pager listener updates it and onSaveInstanceState saves it.
     */
    private var currentItem = 0

    /**
     * A missing profile, or one that still needs onboarding, shows the progress bar instead of the
     * content. When the profile forces offline status, the indicator is disabled and the status
     * text hidden; the text is also hidden when there is no profile. The name falls back to the
     * account email.
     */
    private val onProfileChange: (ProfileData?) -> Unit = {
        val profile = it?.profile
        if (profile == null || profile.needsOnboarding) {
            view?.findViewById<View?>(R.id.profile_content)?.visibility = GONE
            view?.findViewById<View?>(R.id.profile_progress_bar)?.visibility = VISIBLE
        } else {
            view?.findViewById<View?>(R.id.profile_content)?.visibility = VISIBLE
            view?.findViewById<View?>(R.id.profile_progress_bar)?.visibility = GONE
        }

        view?.findViewById<ImageView?>(R.id.online_status_indicator)?.isEnabled =
            !(profile?.forcedOfflineStatus ?: false)
        view?.findViewById<TextView?>(R.id.online_status_text)?.visibility = if (profile != null && !profile.forcedOfflineStatus) VISIBLE else GONE

        view?.findViewById<MyAvatarView?>(R.id.profile_image)?.setProfileImage(profile?.image)
        val name = profile?.name ?: SupercellId.sharedServices.email
        view?.findViewById<TextView?>(R.id.profile_name)?.text = name
        updateUnseenIngameFriendsCount()
    }

    /**
     * Friends changes affect both badges, because received invites feed the messages count.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        updateMessagesCount()
        updateUnseenIngameFriendsCount()
    }

    /**
     * Client-state changes can change the unseen in-game friends count shown on the add-friends
     * button.
     */
    private val onClientStateChanged: (ClientState?) -> Unit = {
        updateUnseenIngameFriendsCount()
    }

    /**
     * Shows the season-pass count on the games tab. Counts above 99 display as 99+, so 150 shows
     * 99+, while 0 or missing shop data hides the badge. Donations come from the shop, so the
     * messages badge is refreshed as well.
     */
    private val onShopChanged: (ShopData?) -> Unit = {
        view?.findViewById<View?>(R.id.tabMyGames)?.let { tabItem ->
            tabItem.findViewById<TextView?>(R.id.tab_indicator)?.let { indicator ->
                val count = it?.let { it1 -> it1.countPasses() } ?: 0
                if (count > 0) {
                    indicator.visibility = VISIBLE
                    indicator.text = if (count > 99) "99+" else count.toString()
                } else {
                    indicator.visibility = GONE
                }
            }
        }
        updateMessagesCount()
    }

    /**
     * Adds received friend invites and received donations, each counting 0 when its data is
     * missing. For example, 2 invites and 3 donations show 5, and a total of 0 hides the badge.
     */
    private fun updateMessagesCount() {
        val idFriends = SupercellId.sharedServices.friends.state?.left
        val donationsReceived = SupercellId.sharedServices.shop.state?.shopItems?.left?.donationsReceived

        val left = idFriends?.receivedInvites?.size ?: 0
        val right = donationsReceived?.size ?: 0
        val unseen = left + right

        view?.findViewById<TextView?>(R.id.profile_messages_indicator)?.let { indicator ->
            indicator.visibility = if (unseen > 0) VISIBLE else GONE
            indicator.text = unseen.toString()
        }
    }

    private fun updateUnseenIngameFriendsCount() {
        // Does nothing until a profile state exists, or while the fragment is not added. A
        // positive count replaces the plus sign with a numbered badge; 0 or less shows the plus
        // sign.
        SupercellId.sharedServices.profile.state?.let {
            if (!isAdded) return

            val unseenInGameFriendsCount = SupercellId.sharedServices.unseenInGameFriendsCount

            view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.apply {
                visibility = if (unseenInGameFriendsCount > 0) GONE else VISIBLE
            }

            view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.apply {
                visibility = if (unseenInGameFriendsCount > 0) VISIBLE else GONE
            }
            view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text =
                unseenInGameFriendsCount.toString()
        }
    }

    class HeadFragment : BaseFragment() {

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_profile_head, container, false)
        }
    }

    /**
     * Carries no state: the parcel constructor ignores its parcel and writeToParcel writes
     * nothing, so a restored entry is the same as a new one.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        constructor(parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment> = ProfileFragment::class.java
        override var slideOnEnter = false

        /**
         * Mobile landscape uses the landscape head, which has its own tab buttons, together with a
         * close-style navigation; other layouts use HeadFragment and NavigationFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                ProfileLandscapeHeadFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                NavigationFragment::class.java
            }
        }

        /**
         * Head width and panel left margin are both delegated to ProfileLandscapeHeadFragment's
         * layout calculations.
         */
        override fun headWidth(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, headHeight: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(availableWidth, availableHeight, headHeight)
        }

        override fun panelLeftMargin(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, headHeight: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(availableWidth, availableHeight, headHeight)
        }

        /**
         * Small screens use headTopMargin + 80 and tablets use headTopMargin + HeadFragments.wideHeight.
         * Other screens use a flat 87 with no headTopMargin added.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            if (mainActivity.resources.isSmallScreen) {
                return headTopMargin + narrowHeight.roundToInt()
            } else if (mainActivity.resources.isSortOfATablet) {
                return headTopMargin + HeadFragments.wideHeight.roundToInt()
            } else {
                return wideHeight.roundToInt()
            }
        }

        /**
         * Small screens get no panel top margin. Otherwise the margin is topOffset plus the shared
         * wide head height minus this screen's 87 dp; for example, a topOffset of 10 with head
         * heights of 100 and 87 pixels gives 23.
         */
        override fun panelTopMargin(mainActivity: MainActivity, availableWidth: Int, topOffset: Int, navigationHeight: Int): Int {
            return if (mainActivity.resources.isSmallScreen) {
                0
            } else {
                topOffset + HeadFragments.wideHeight.roundToInt() - wideHeight.roundToInt()
            }
        }

        /**
         * The blue gradient is shown everywhere except in mobile landscape.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) =
            !mainActivity.resources.isMobileLandscape

        override fun writeToParcel(dest: Parcel, flags: Int) = Unit
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // The entry has no state, so the parcel is not read.
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }

            /**
             * These are getters, so dp is read again on every access rather than being
             * cached.
             */
            private val wideHeight get() = 87.dp
            val narrowHeight get() = 80.dp
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mobile landscape keeps the layout's own margin and padding.
        if (!resources.isMobileLandscape) {
            // Pull the body up by the overdraw amount and pad its content back down by the same amount
            val bodyOverrun = abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            view.marginLayoutParams?.let { it.topMargin = -bodyOverrun }
            view.setPadding(
                view.paddingLeft,
                view.paddingTop + bodyOverrun,
                view.paddingRight,
                view.paddingBottom
            )

        }

        // The indicator is sized from the avatar, so this waits until the avatar has been laid
        // out.
        this.view?.findViewById<MyAvatarView>(R.id.profile_image)?.afterLaidOut { imageView ->
            this.view?.findViewById<ImageView>(R.id.online_status_indicator)?.let { indicator ->
                IndicatorUtil.updateSize(
                    indicator,
                    imageView
                )
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The tab is restored only when one was saved; otherwise the pager keeps its default page.
        savedInstanceState?.let {
            if (it.containsKey(SELECTED_TAB)) {
                requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem =
                    it.getInt(SELECTED_TAB)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SELECTED_TAB, currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<ImageButton?>(R.id.profile_settings_button)?.setOnClickListener {
            this.mainActivity?.push(SettingsFragment.BackStackEntry())
        }

        view?.findViewById<ImageButton?>(R.id.profile_messages_button)?.setOnClickListener {
            this.mainActivity?.push(MessagesFragment.BackStackEntry())
        }

        view?.findViewById<MyAvatarView?>(R.id.profile_image)?.setOnClickListener {
            this.mainActivity?.push(ProfileImageEditorFragment.BackStackEntry())
        }

        // Tab pages are child fragments of this fragment, built from tabData.
        val tabPagerAdapter = TabPagerAdapter(this.childFragmentManager, tabData)
        requireView().findViewById<FlowPager>(R.id.tab_pager).adapter = tabPagerAdapter

        val addFriendsButton = view?.findViewById<View>(R.id.addFriendsButton)
        addFriendsButton?.setOnClickListener {
            this.mainActivity?.push(InviteFriendsFragment.BackStackEntry())
        }

        // Keeps currentItem in sync with the pager and shows the add-friends button only on page
        // 0.
        view?.findViewById<FlowPager>(R.id.tab_pager)
            ?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    currentItem = position
                    addFriendsButton?.visibility = if (position == 0) VISIBLE else GONE
                }
            })

        // Collects the inline tab buttons in child order; updateTabButtons and initTabButtons
        // receive them together with tabData.
        view?.findViewById<LinearLayout>(R.id.tabs)?.let { tabs ->
            val tabButtons = mutableListOf<View>()
            for (i in 0 until tabs.childCount) {
                tabs.getChildAt(i)?.let { tabButtons.add(it) }
            }

            updateTabButtons(context, tabButtons, tabData)

            initTabButtons(context, tabButtons, { tabData }, requireView().findViewById<FlowPager>(R.id.tab_pager)) { tabButton, index ->
                val tabPager = requireView().findViewById<FlowPager>(R.id.tab_pager)
                // Tapping another tab switches pages; tapping the tab that is already selected
                // plays the tab sound and makes its icons jump instead.
                if (tabPager.currentItem != index) {
                    requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = index
                } else {
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    val left =
                        tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val right =
                        tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    jumpIcons(left, right)
                }
            }
        }

        // Fills the view from the current state once the buttons and tabs exist, without waiting
        // for the next change; client state is not replayed here.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
        onShopChanged(SupercellId.sharedServices.shop.state)
    }

    override fun onStart() {
        super.onStart()
        // In the landscape layout, the head fragment may hold a tab chosen before this body
        // started. A non-negative value is applied to the pager and then cleared so it is not
        // applied twice, and the head's buttons are bound to the pager and marked with the current
        // page.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<ProfileLandscapeHeadFragment>()
            ?.firstOrNull()?.let { headFragment ->
                headFragment.pendingTabSelection?.takeIf { it.toInt() >= 0 }?.let {
                    requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = it.toInt()
                }
                headFragment.pendingTabSelection = null
                headFragment.initTabButtons(requireView().findViewById<FlowPager>(R.id.tab_pager))
                headFragment.setTabButtonSelection(requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
            }

        // The inline tab buttons are marked with the pager's current page, for example after a
        // restore.
        view?.findViewById<LinearLayout>(R.id.tabs)?.let { tabs ->
            val tabButtons = mutableListOf<View>()
            for (i in 0 until tabs.childCount) {
                tabs.getChildAt(i)?.let { tabButtons.add(it) }
            }

            setTabButtonSelection(context, tabButtons, tabData, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem)
        }
    }

    override fun onStop() {
        // Unbinds the landscape head's tab buttons from the pager, pairing with the binding made
        // in onStart.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<ProfileLandscapeHeadFragment>()
            ?.firstOrNull()?.let { headFragment ->
                headFragment.initTabButtons(null)
            }
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Subscribing on attach rather than on view creation means events can arrive while there
        // is no view, which is why the handlers use view?. The same stored lambdas are passed to
        // unsubscribe in onDetach.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.clientState.onNextUi(onClientStateChanged)
        SupercellId.sharedServices.shop.onNextUi(onShopChanged)
    }

    override fun onDetach() {
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.clientState.unsubscribeOnNext(onClientStateChanged)
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChanged)
        super.onDetach()
    }

    override fun animateIn(view: View, animation: EnterTransition, isPush: Boolean) {
        super.animateIn(view, animation, isPush)
        // Mobile landscape gets only the base animation.
        if (!resources.isMobileLandscape) {
            val interpolator = bezierEaseInOut
            when (animation) {
                // ENTER springs the avatar container with 300, then fades the indicator and the
                // status text in from 600 ms to 775 ms.
                EnterTransition.ENTER -> {
                    this.view?.findViewById<FrameLayout?>(R.id.profile_image_container)?.springEntry(300.toLong())

                    for (viewToAnimate in listOfNotNull<View>(
                        this.view?.findViewById<ImageView?>(R.id.online_status_indicator),
                        this.view?.findViewById<TextView?>(R.id.online_status_text)
                    )) {
                        viewToAnimate.alpha = 0f
                        viewToAnimate.animate()
                            .alpha(1f)
                            .setStartDelay(600.toLong())
                            .setDuration(175.toLong())
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
                // FADE_IN uses shorter timings: springEntry(175), with fades running from 475 ms
                // to 650 ms.
                EnterTransition.FADE_IN -> {
                    this.view?.findViewById<FrameLayout?>(R.id.profile_image_container)?.springEntry(175.toLong())

                    for (viewToAnimate in listOfNotNull<View>(
                        this.view?.findViewById<ImageView?>(R.id.online_status_indicator),
                        this.view?.findViewById<TextView?>(R.id.online_status_text)
                    )) {
                        viewToAnimate.alpha = 0f
                        viewToAnimate.animate()
                            .alpha(1f)
                            .setStartDelay(475.toLong())
                            .setDuration(175.toLong())
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
                // SLIDE_IN fades the avatar container along with the others, from 175 ms to 350
                // ms, with no spring.
                EnterTransition.SLIDE_IN -> {
                    for (viewToAnimate in listOfNotNull<View>(
                        this.view?.findViewById<FrameLayout?>(R.id.profile_image_container),
                        this.view?.findViewById<ImageView?>(R.id.online_status_indicator),
                        this.view?.findViewById<TextView?>(R.id.online_status_text)
                    )) {
                        viewToAnimate.alpha = 0f
                        viewToAnimate.animate()
                            .alpha(1f)
                            .setStartDelay(175.toLong())
                            .setDuration(175.toLong())
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun animateOut(view: View, animation: ExitTransition, isPop: Boolean, onAnimEnd: CompletableDeferred<Boolean>) {
        if (!resources.isMobileLandscape) {
            val interpolator = bezierEaseInOut
            when (animation) {
                // Only SLIDE_OUT fades the header parts, starting at once and lasting 175 ms;
                // other exits, and mobile landscape, leave them as they are.
                ExitTransition.SLIDE_OUT -> {
                    for (viewToAnimate in listOfNotNull<View>(
                        this.view?.findViewById<FrameLayout?>(R.id.profile_image_container),
                        this.view?.findViewById<ImageView?>(R.id.online_status_indicator),
                        this.view?.findViewById<TextView?>(R.id.online_status_text)
                    )) {
                        viewToAnimate.alpha = 1f
                        viewToAnimate.animate()
                            .alpha(0f)
                            .setStartDelay(0.toLong())
                            .setDuration(175.toLong())
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
                else -> {
                }
            }
        }
        // The base animateOut is called right after the fades start, not after they finish.
        super.animateOut(view, animation, isPop, onAnimEnd)
    }
}
