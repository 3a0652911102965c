/*
 * Shows another player's public profile and lets the user change the friend relationship with
 * them. A BackStackEntry carries what is already known (account or profile id, nickname, image,
 * relationship) and picks the head, navigation and panel layout around this screen. The fragment
 * builds an initial profile from that entry, loads the full profile, and listens for pushed
 * profile, relationship and presence changes. Every profile change goes through updateProfile,
 * which redraws the header, the status button and the tab pager. Friend actions first apply a
 * LocalChange so the UI updates at once, then send the request through localChangeSwitchMapper,
 * whose error handler shows the error and restores the last non-local profile.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager

import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.model.readAccount
import com.sellerex.id.model.writeAccount
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.NavigationFragment
import com.sellerex.id.ui.NoneHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.guestAccountView
import com.sellerex.id.ui.ingameForcedView
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.springEntry
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.SubPageTabData
import com.sellerex.id.util.SubPageTabPagerAdapter
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.view.SubPageTabLayout

import java.util.Date

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Implements the storage listener so that pushed profile and relationship updates reach
 * updateProfile, but only when they match the account shown here. The listener is registered in
 * onViewCreated.
 */
class PublicProfileFragment : BaseFragment(), FriendsStorage.PublicProfileChangedListener {

    companion object {
        /**
         * Each tab pairs the text key for its title with the fragment class the pager creates for
         * that page.
         */
        private val gamesTab = SubPageTabData(
            "account_friend_profile_games_tab",
            GamesFragment::class.java
        )

        private val friendsTab = SubPageTabData(
            "account_friend_profile_friends_tab",
            FriendsFragment::class.java
        )

        /**
         * The friends tab is added only for a confirmed friendship: the relationship must be
         * Friends and the data must not be a LocalChange. For example, right after the user
         * accepts a request, the LocalChange with Friends still gives just [games]. The second tab
         * appears once a server profile with Friends arrives. A null profile also gives [games].
         */
        private fun tabData(profile: IdPublicProfileData?): List<SubPageTabData> =
            if ( (profile !is IdPublicProfileData.LocalChange) && profile?.relationship is IdRelationshipStatus.Acquaintance.Friends) {
                listOf(gamesTab, friendsTab)
            } else {
                listOf(gamesTab)
            }
    }

    /**
     * Describes one public profile screen on the back stack. The screen can be reached by
     * profileId alone or by account. nickname, image, relationship and blockIncomingFriendRequests
     * let the header draw before the server answers. sourceUrl is forwarded when a friend request
     * is sent, and openAddFriendDialog asks the screen to open the matching dialog once the
     * profile is known.
     */
    data class BackStackEntry(
        val profileId: String?,
        val account: IdSocialAccount?,
        val nickname: String?,
        val image: ProfileImage,
        val relationship: IdRelationshipStatus?,
        val blockIncomingFriendRequests: Boolean,
        val sourceUrl: String?,
        val openAddFriendDialog: Boolean = false
    ) : BackStack.Entry(), KParcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them. An absent image falls back
         * to ProfileImage.Empty, so the non-null image field always holds a value after restore.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readAccount(),
            parcel.readString(),
            parcel.readParcelable(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
            parcel.readParcelable(IdRelationshipStatus::class.java.classLoader),
            ParcelCompat.readBoolean(parcel),
            parcel.readString(),
            ParcelCompat.readBoolean(parcel)
        )

        override val slideOnEnter: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = PublicProfileFragment::class.java

        /**
         * Makes the fragment tag unique per profile. For profileId "p1" and an account with scid
         * "s1", the tag is the base tag plus "/p1-s1". Without a scid, appAndAppAccount is used. A
         * null part shows up as the text "null" in the template.
         */
        override val bodyFragmentTag: String
            get() = "${super.bodyFragmentTag}/$profileId-${account?.scid ?: account?.appAccount?.appAndAppAccount}"

        /**
         * Landscape phones reuse the head of the screen this profile was opened from, or no head
         * if there is none. The in-game and guest views use the slim head defined below. Otherwise
         * the screen size picks the narrow or wide logged-in head. Conditions are checked in this
         * order, so landscape wins over in-game.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (mainActivity.resources.isMobileLandscape) {
                mainActivity.backStackEntries.findRootEntry()?.headFragmentClass(mainActivity) ?: NoneHeadFragment::class.java
            } else if (mainActivity.ingameForcedView || mainActivity.guestAccountView) {
                IngamePublicProfileHeadFragment::class.java
            } else if (mainActivity.resources.isSmallScreen) {
                LoggedInNarrowHeadFragment::class.java
            } else {
                LoggedInHeadFragment::class.java
            }

        /**
         * The fixed head height is added to headTopMargin. In the in-game or guest view, for
         * example, 68dp is about 204px at 3x density, so the result is 204 + headTopMargin.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int =
            when {
                mainActivity.ingameForcedView || mainActivity.guestAccountView -> 68.dp.roundToInt()
                mainActivity.resources.isSmallScreen -> 80.dp.roundToInt()
                else -> HeadFragments.wideHeight.roundToInt()
            } + headTopMargin

        /**
         * The guest view has no side head, so the width is 0. Otherwise the width is copied from
         * the originating screen's entry, and it is also 0 when no such entry exists.
         */
        override fun headWidth(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, headHeight: Int): Int =
            if (mainActivity.guestAccountView) {
                0
            } else {
                mainActivity.backStackEntries.findRootEntry()?.headWidth(mainActivity, availableWidth, availableHeight, headHeight) ?: 0
            }

        /**
         * Picks the navigation bar. Landscape gives back or close depending on whether this entry
         * is at the bottom of the stack. The normal view gives back or plain navigation on the
         * same test. The in-game or guest view gives the light variants: plain at the bottom, back
         * otherwise.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // The comparison uses data-class equality, so any bottom entry with identical field
            // values counts as this one.
            val isRootStack = mainActivity.backStackEntries.firstOrNull() == this
            return if (mainActivity.resources.isMobileLandscape && !isRootStack) {
                LandscapeBackNavigationFragment::class.java
            } else if (mainActivity.resources.isMobileLandscape) {
                LandscapeCloseNavigationFragment::class.java
            } else if (!(mainActivity.ingameForcedView || mainActivity.guestAccountView) || isRootStack) {
                if (!(mainActivity.ingameForcedView || mainActivity.guestAccountView)) {
                    if (!isRootStack) BackNavigationFragment::class.java else NavigationFragment::class.java
                } else {
                    LightNavigationFragment::class.java
                }
            } else {
                LightBackNavigationFragment::class.java
            }
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = false

        /**
         * The blue gradient is drawn only for the portrait, logged-in, non-in-game layout.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean =
            !mainActivity.resources.isMobileLandscape  && !mainActivity.ingameForcedView && !mainActivity.guestAccountView

        /**
         * The guest view takes its left margin from the in-game friend requests layout. Every
         * other view copies the originating screen, or uses 0 without one.
         */
        override fun panelLeftMargin(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, headWidth: Int): Int =
            if (mainActivity.guestAccountView) {
                IngameFriendRequestsFragment.BackStackEntry.panelLeftMargin(availableWidth, availableHeight, headWidth)
            } else {
                mainActivity.backStackEntries.findRootEntry()?.panelLeftMargin(mainActivity, availableWidth, availableHeight, headWidth) ?: 0
            }

        /**
         * Only the in-game and guest views get a top margin, each from the same source as the left
         * margin. The regular layout always uses 0.
         */
        override fun panelTopMargin(mainActivity: MainActivity, availableWidth: Int, availableHeight: Int, headHeight: Int): Int =
            if (mainActivity.ingameForcedView) {
                mainActivity.backStackEntries.findRootEntry()?.panelTopMargin(mainActivity, availableWidth, availableHeight, headHeight) ?: 0
            } else if (mainActivity.guestAccountView) {
                IngameFriendRequestsFragment.BackStackEntry.panelTopMargin(availableWidth, availableHeight, headHeight)
            } else {
                0
            }

        /**
         * Field order here must match the Parcel constructor. Both booleans go through
         * ParcelCompat so that reading and writing use the same encoding.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            dest.writeAccount(account)
            dest.writeString(nickname)
            dest.writeParcelable(image, flags)
            dest.writeParcelable(relationship, flags)
            ParcelCompat.writeBoolean(dest, blockIncomingFriendRequests)
            dest.writeString(sourceUrl)
            ParcelCompat.writeBoolean(dest, openAddFriendDialog)
        }

        // Last back stack entry whose screen this profile was opened from
        private fun List<BackStack.Entry>.findRootEntry() = findLast {
            // findLast searches from the end of the stack. For [profile entry, invite friends
            // entry, this entry], the invite friends entry supplies the layout values.
            it is ProfileFragment.BackStackEntry ||
                    it is InviteFriendsFragment.BackStackEntry ||
                    it is IngameAddFriendsFragment.BackStackEntry ||
                    it is IngameFriendRequestsFragment.BackStackEntry ||
                    it is IngameInviteToPlayFragment.BackStackEntry
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Slim head used above the profile in the in-game and guest views. It only inflates a layout
     * whose separator takes part in transitions.
     */
    class IngamePublicProfileHeadFragment : NavigationBaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(
                com.sellerex.id.R.layout.fragment_ingame_public_profile_head, container, false
            )

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The separator is the only view handed to the base class for transitions. It is set
            // before the base onViewCreated runs.
            transitionViews = listOf(view.findViewById<View>(com.sellerex.id.R.id.ingame_head_separator))
            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            /**
             * Lists the same separator id as a shared element, so the separator can be matched
             * with other heads that declare it.
             */
            @JvmField
            val sharedElements = setOf(
                com.sellerex.id.R.id.ingame_head_separator
            )
        }
    }

    /**
     * Completed with the first account any profile carries. Later complete calls on an already
     * completed deferred return false and change nothing. Callers that wait on accountPromise
     * resume as soon as either the back stack entry data or the server response provides an
     * account.
     */
    private val accountDeferred = CompletableDeferred<IdSocialAccount>()
    /**
     * The profile currently drawn. It can be FromEntry, FromServer or LocalChange, and it is null
     * while nothing is known yet. Only updateProfile assigns it.
     */
    internal var profile: IdPublicProfileData? = null
        private set
    internal var presence: Map<IdApp, IdPresenceStatus>? = null
        /**
         * The games fragment gets every assignment while its view exists. The online status is
         * refreshed only when the value actually changes and a view exists.
         */
        private set(value) {
            gamesFragment?.takeIf { it.view != null }?.presence = value
            if (field != value) {
                field = value
                if (view != null) updateOnlineStatus()
            }
        }
    /**
     * Carries the request behind each optimistic relationship change. Its second handler shows the
     * error it receives in a popup. It then redraws previousNonLocal, which drops the LocalChange
     * and brings back the relationship last confirmed by the entry or the server.
     */
    private val localChangeSwitchMapper = SwitchMapper<Any>({}, {
        mainActivity?.showErrorMessagePopup(it)
        updateProfile(profile?.previousNonLocal)
    })

    /**
     * Copied from the back stack entry in onCreate. It is cleared the first time a non-null
     * profile is shown, so the dialog opens at most once per fragment instance.
     */
    private var openAddFriendDialog: Boolean = false

    /**
     * The scrolling views of the page the pager currently shows. The adapter callback replaces
     * them on every page switch.
     */
    private var currentScrollView: NestedScrollView? = null
    private var currentRecyclerView: RecyclerView? = null

    /**
     * Both overrides return whatever the current page last set, so they change as the user
     * switches tabs.
     */
    override val recyclerView: RecyclerView? get() = currentRecyclerView

    override val nestedScrollView: NestedScrollView? get() = currentScrollView

    override val toolbar: View get() = requireView().findViewById<RelativeLayout>(com.sellerex.id.R.id.toolbar_wrapper)

    val profileHeader: View get() = requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.toolbar_container)


    /**
     * Prefers the account from the loaded profile. Before anything is loaded, it falls back to the
     * back stack entry, which may also be null when the screen was opened by profile id.
     */
    internal val account: IdSocialAccount?
        get() = profile?.account ?: backStackEntry<BackStackEntry>()?.account

    /**
     * Read-only view of accountDeferred, so other code can wait for the account without completing
     * it.
     */
    internal val accountPromise: Deferred<IdSocialAccount> = accountDeferred

    /**
     * A header can only be drawn from the entry when both account and relationship are present.
     * Otherwise this is null and the screen shows the progress bar until the server answers.
     */
    private val initialProfile: IdPublicProfileData.FromEntry?
        get() = backStackEntry<BackStackEntry>()?.let {
            if (it.account != null && it.relationship != null) {
                IdPublicProfileData.FromEntry(it.account, it.nickname, it.image, it.relationship, it.blockIncomingFriendRequests)
            } else {
                null
            }
        }

    internal val initialProfileId: String?
        get() = backStackEntry<BackStackEntry>()?.profileId

    /**
     * Keeps only this account's presences. An empty map becomes null, so {} and a missing account
     * both count as "no presence". Nothing happens while the account is unknown.
     */
    private val onPresenceChange: (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit = { presenceMap ->
        account?.let { presence = presenceMap?.get(it)?.ifEmpty { null } }
    }
    /**
     * requireView throws when no view exists, so this is only read between onViewCreated and view
     * destruction.
     */
    private val pager: FlowPager?
        get() = requireView().findViewById(com.sellerex.id.R.id.tab_pager)

    /**
     * childFragmentManager throws IllegalStateException while the fragment is not attached. That
     * case is treated as "no games page" rather than crashing.
     */
    private val gamesFragment: GamesFragment?
        get() = try {
            childFragmentManager.fragments.filterIsInstance<GamesFragment>().firstOrNull()
        } catch (ignore: IllegalStateException) {
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the flag here, and not in onViewCreated, keeps a consumed flag false when only
        // the view is recreated.
        openAddFriendDialog = backStackEntry<BackStackEntry>()?.openAddFriendDialog ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(com.sellerex.id.R.layout.fragment_public_profile, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragmentManager = childFragmentManager

        // The adapter's callback gets the view of the page that became current. The previous
        // recycler's scroll listeners are cleared before the new one is stored, so an old page
        // cannot keep reporting scrolls. scrollViewChanged(true) then runs with the new views in
        // place.
        val adapter = SubPageTabPagerAdapter(fragmentManager, tabData(profile)) {
            currentScrollView = it as? NestedScrollView
            currentRecyclerView?.clearOnScrollListeners()
            // Only direct children are searched, and the first RecyclerView among them is used. A
            // page with none leaves currentRecyclerView null.
            currentRecyclerView = (it as? ViewGroup)?.let { viewGroup ->
                (0 until viewGroup.childCount).mapNotNull { index ->
                    viewGroup.getChildAt(index)
                }.firstOrNull { view -> view is RecyclerView } as? RecyclerView
            }
            scrollViewChanged(true)
        }
        pager?.adapter = adapter
        // The tab layout takes its titles from the adapter's keys, so tab labels follow the
        // adapter's current tabs list.
        requireView().findViewById<SubPageTabLayout>(com.sellerex.id.R.id.tabs)?.apply {
            getTitleKey = adapter::getTitleKey
            setupWithViewPager(pager, true)
        }

        if (!resources.isMobileLandscape) {
            // Pulls the whole view up by the dimension and adds the same amount to the top
            // padding, so content stays put while the background extends upward. If the dimension
            // is 24px, the top margin becomes -24 and the padding top grows by 24. abs keeps the
            // shift upward whatever the dimension's sign.
            val headerMarginTop = -abs(resources.getDimensionPixelSize(com.sellerex.id.R.dimen.profile_margin_top))
            view.marginLayoutParams?.topMargin = headerMarginTop
            view.setPadding(view.paddingLeft, view.paddingTop - headerMarginTop, view.paddingRight, view.paddingBottom)
        }

        // The in-game view pushes the profile block down by 20dp. The params are assigned back so
        // the view lays out again with the new margin.
        if (mainActivity?.let { it.ingameForcedView } == true) {
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container)?.apply {
                val params = requireView().findViewById<View>(com.sellerex.id.R.id.profile_container)?.marginLayoutParams
                params?.topMargin = 20.dp.roundToInt()
                layoutParams = params
            }
        }

        // On a recreated view the already loaded profile is redrawn. On first creation the entry
        // data is used, or null, which shows the progress bar.
        updateProfile(profile ?: initialProfile)
        SupercellId.sharedServices.friends.addPublicProfileChangedListener(this)
        SupercellId.sharedServices.presences.onNextUi(onPresenceChange)
        // The load runs on every view creation, so returning to this screen always refreshes it
        // from the server.
        getPublicProfile()

        // Sizes the online indicator from the profile image only after layout, when the image has
        // its final size.
        requireView().findViewById<ShapeableImageView>(com.sellerex.id.R.id.profile_image).afterLaidOut { view ->
            requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator)
                ?.let { IndicatorUtil.updateSize(it, view) }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The tab bar is hidden whenever only the games tab exists, which matches the rule
        // updateProfile applies when the tabs change.
        requireView().findViewById<SubPageTabLayout>(com.sellerex.id.R.id.tabs)?.isGone = tabData(profile).count() <= 1
    }

    override fun animateIn(view: View, animation: EnterTransition, forward: Boolean) {
        super.animateIn(view, animation, forward)
        // Landscape runs only the base animation. The header fades below apply to portrait layouts
        // only.
        if (resources.isMobileLandscape) return
        // Each case pairs the views to fade in with a start delay in milliseconds. Returning
        // forward to this screen fades the image, indicator and status text after 175. The first
        // entry springs the image in and fades the indicator and text after 600. Every other case
        // ends here through the elvis return.
        val info = when(animation) {
            EnterTransition.SLIDE_IN ->
                if (!forward) {
                    listOf(
                        requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_image_container),
                        requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator),
                        requireView().findViewById<TextView>(com.sellerex.id.R.id.online_status_text)
                    ) to 175L
                } else {
                    null
                }
            EnterTransition.ENTER -> {
                requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_image_container)?.springEntry(300L)
                listOf(
                    requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator),
                    requireView().findViewById<TextView>(com.sellerex.id.R.id.online_status_text)
                ) to 600L
            }
            else -> null
        } ?: return
        // Each view starts fully transparent, then fades to opaque over 175ms after its group's
        // delay.
        info.first
            .forEach {
                it.alpha = 0F
                it.animate()
                    .alpha(1F)
                    .setStartDelay(info.second)
                    .setDuration(175L)
                    .setInterpolator(bezierEaseInOut)
                    .start()
            }
    }

    override fun animateOut(view: View, animation: ExitTransition, forward: Boolean, result: CompletableDeferred<Boolean>) {
        // Only a forward slide-out in portrait fades the image, indicator and status text to
        // transparent over 175ms. This mirrors the 175ms fade-in that runs when the user comes
        // back.
        if (!resources.isMobileLandscape && animation == ExitTransition.SLIDE_OUT && forward) {
            listOf(
                requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_image_container),
                requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator),
                requireView().findViewById<TextView>(com.sellerex.id.R.id.online_status_text)
            )
                .forEach {
                    it.alpha = 1F
                    it.animate()
                        .alpha(0F)
                        .setStartDelay(0)
                        .setDuration(175L)
                        .setInterpolator(bezierEaseInOut)
                        .start()
                }
        }
        // The fades are started before the base exit runs, so both play together.
        super.animateOut(view, animation, forward, result)
    }

    /**
     * Applies a pushed relationship change on top of the last non-local data. This also replaces
     * any pending LocalChange with the confirmed status. previousNonLocal types other than
     * FromEntry and FromServer are ignored, and so is a change for a different account.
     */
    override fun publicProfileChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        if (this.account == account) {
            profile?.previousNonLocal?.let { previousNonLocal ->
                when (previousNonLocal) {
                    is IdPublicProfileData.FromEntry -> previousNonLocal.copy(relationship = relationship)
                    is IdPublicProfileData.FromServer -> previousNonLocal.copy(relationship = relationship)
                    else -> null
                }?.let { updateProfile(it) }
            }
        }
    }

    /**
     * Pushed server profiles replace the current data outright, including any LocalChange, when
     * the account matches.
     */
    override fun publicProfileChanged(profile: IdPublicProfile) {
        if (account == profile.account) {
            updateProfile(IdPublicProfileData.FromServer(profile))
        }
    }

    /**
     * Redraws every profile-dependent view from the given data. It returns at once without a view,
     * so calls from callbacks that arrive late are ignored. The account can complete
     * accountDeferred here.
     */
    private fun updateProfile(profile: IdPublicProfileData?) {
        if (view == null) return
        // The old tab list is taken before the field is replaced, so the pager is rebuilt only
        // when the tab set actually changes.
        val oldTabs = tabData(this.profile)
        this.profile = profile

        // A null profile hides all profile content and shows only the progress bar. Any known
        // profile does the opposite.
        if (profile != null) {
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.tab_container)?.setVisibility(View.VISIBLE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container_shadow)?.setVisibility(View.VISIBLE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container_background)?.setVisibility(View.VISIBLE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container)?.setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(com.sellerex.id.R.id.public_profile_content)?.setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.public_profile_progress_bar).setVisibility(View.GONE)
        } else {
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.tab_container)?.setVisibility(View.GONE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container_shadow)?.setVisibility(View.GONE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container_background)?.setVisibility(View.GONE)
            requireView().findViewById<View>(com.sellerex.id.R.id.profile_container)?.setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(com.sellerex.id.R.id.public_profile_content)?.setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.public_profile_progress_bar).setVisibility(View.VISIBLE)
        }

        // A profile is treated as not yet updated when it has a scid but no name. Its tag is then
        // shown in gray in the name slot, and the tag slot shows the "not updated" text.
        val is_pending = profile?.account?.scid != null && profile.name == null
        requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_name)?.run {
            if (is_pending) {
                text = profile?.tag
                setTextColor(ContextCompat.getColor(context, com.sellerex.id.R.color.gray40))
            } else {
                text = profile?.name
                setTextColor(ContextCompat.getColor(context, com.sellerex.id.R.color.black))
            }
        }
        requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_tag)?.run {
            if (is_pending) {
                setTextKey("account_friend_not_updated")
            } else {
                clearPendingTextKey()
                text = profile?.tag
            }
        }
        requireView().findViewById<ShapeableImageView>(com.sellerex.id.R.id.profile_image)?.setProfileImage(profile?.image)
        updateOnlineStatus(profile)

        // The image, name and tag all open the same actions drop-down, anchored at the tag view.
        // The data is read from the profile when the click happens, but the listeners are set
        // again on every update.
        requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_tag)?.let { tag ->
            listOf(
                requireView().findViewById<ShapeableImageView>(com.sellerex.id.R.id.profile_image),
                requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_name),
                requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_tag)
            ).forEach { view ->
                view.setOnClickListener {
                    // The drop-down opens when there is a scid plus a name or real image, or a QR
                    // code URL, or a universal link. With none of these, the click does nothing.
                    if ((profile?.account?.scid != null) && ((profile!!.name != null) || (profile.image is ProfileImage.Image))) {
                        mainActivity?.let { activity -> openReportDropDown(activity, tag, profile?.account, profile?.name, (profile?.image as? ProfileImage.Image)?.url, profile?.qrCodeUrl, profile?.universalLink) }
                    } else if (profile?.qrCodeUrl != null) {
                        mainActivity?.let { activity -> openReportDropDown(activity, tag, profile?.account, profile?.name, (profile?.image as? ProfileImage.Image)?.url, profile?.qrCodeUrl, profile?.universalLink) }
                    } else if (profile?.universalLink != null) {
                        mainActivity?.let { activity -> openReportDropDown(activity, tag, profile?.account, profile?.name, (profile?.image as? ProfileImage.Image)?.url, profile?.qrCodeUrl, profile?.universalLink) }
                    } else {
                        return@setOnClickListener
                    }
                }
            }
        }

        // The status button acts on the relationship at click time. Strangers send a request
        // directly, and the other states first ask for confirmation in a dialog. Each click is
        // also tracked for analytics. A null relationship does nothing.
        requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_status_button)?.let { button ->
            button.setOnClickListener {
                when(profile?.relationship) {
                    is IdRelationshipStatus.Strangers -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Add friend")
                        sendFriendRequest()
                    }
                    is IdRelationshipStatus.Acquaintance.RequestSent -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Delete pending request")
                        mainActivity?.let { openCancelPendingRequestDialog(it) }
                    }
                    is IdRelationshipStatus.Acquaintance.Friends -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Remove friend")
                        mainActivity?.let { openRemoveFriendDialog(it) }
                    }
                    is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Respond to friend request")
                        mainActivity?.let { openAcceptFriendRequestDialog(it) }
                    }
                    null -> {}
                }
            }
        }

        // The indicator icon follows the relationship. Every branch yields Unit, including the
        // null branch, so the following let always runs and the background is set only when a
        // relationship is present.
        requireView().findViewById<ImageView>(com.sellerex.id.R.id.profile_status_indicator)?.let { image ->
            when(profile?.relationship) {
                is IdRelationshipStatus.Strangers -> {
                    image.setImageDrawable(PathDrawable.newIconFriendStatusAdd(image.context))
                }
                is IdRelationshipStatus.Acquaintance.RequestSent -> {
                    image.setImageDrawable(PathDrawable.newIconFriendStatusPending(image.context))
                }
                is IdRelationshipStatus.Acquaintance.Friends -> {
                    image.setImageDrawable(PathDrawable.newIconFriendStatus(image.context))
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    image.setImageDrawable(PathDrawable.newIconFriendStatusReceived(image.context))
                }
                null -> {}
            }?.let { profile?.relationship }?.let {
                ViewCompat.setBackground(image, ContextCompat.getDrawable(image.context,  if (it is IdRelationshipStatus.Acquaintance.RequestReceived) { com.sellerex.id.R.drawable.friend_status_received_indicator_background } else { com.sellerex.id.R.drawable.friend_status_indicator_background }))
            }
        }

        // The status text and button are dimmed to 40% only for strangers who block incoming
        // friend requests. All other cases, including a null profile, use full opacity.
        if (!(profile?.relationship is IdRelationshipStatus.Strangers && profile?.blockIncomingFriendRequests == true)) {
            requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_status_text)?.alpha = 1F
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_status_button)?.alpha = 1F
        } else {
            requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_status_text)?.alpha = 0.4F
            requireView().findViewById<FrameLayout>(com.sellerex.id.R.id.profile_status_button)?.alpha = 0.4F
        }

        // Only friends get the colored face icon, and every other known state uses the grayscale
        // one. A null relationship clears the image, because the elvis branch runs when the key is
        // null.
        requireView().findViewById<ImageView>(com.sellerex.id.R.id.profile_status_image)?.let { image ->
            when(profile?.relationship) {
                is IdRelationshipStatus.Strangers -> {
                    "friend_face_icon_grayscale.png"
                }
                is IdRelationshipStatus.Acquaintance.RequestSent -> {
                    "friend_face_icon_grayscale.png"
                }
                is IdRelationshipStatus.Acquaintance.Friends -> {
                    "friend_face_icon.png"
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    "friend_face_icon_grayscale.png"
                }
                null -> {
                    null
                }
            }?.let { image.setSrcKey(it) } ?: image.setImageDrawable(null)
        }

        // Each relationship maps to a text key shown on the status button. A null relationship
        // clears the text.
        requireView().findViewById<TextView>(com.sellerex.id.R.id.profile_status_text)?.let { text ->
            when(profile?.relationship) {
                is IdRelationshipStatus.Strangers -> {
                    "account_friend_profile_status_add"
                }
                is IdRelationshipStatus.Acquaintance.RequestSent -> {
                    "account_friend_profile_status_pending_invite_sent"
                }
                is IdRelationshipStatus.Acquaintance.Friends -> {
                    "account_friend_profile_status_friend"
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    "account_friend_profile_status_pending_invite_received"
                }
                null -> {
                    null
                }
            }?.let { text.setTextKey(it) } ?: text.setText(null)
        }

        // Going from Strangers to a server-confirmed Friends changes [games] to [games, friends].
        // The tab bar becomes visible, the adapter gets the new list, and the pager returns to the
        // first page so its index stays valid after a tab is removed.
        val tabs = tabData(profile)

        if (oldTabs != tabs) {
            requireView().findViewById<SubPageTabLayout>(com.sellerex.id.R.id.tabs)?.isVisible = tabs.count() > 1
            pager?.apply {
                (adapter as? SubPageTabPagerAdapter)?.tabs = tabs
                currentItem = 0
            }
        }

        // The games page is told about every profile update, including a null one, whenever it
        // exists.
        gamesFragment?.updateSystems(profile)

        // Consumed on the first non-null profile, whatever its relationship. Strangers get the
        // send request dialog titled with the name, then the tag, then an empty string. A received
        // request gets the accept dialog. Any other status opens nothing and still clears the
        // flag.
        if (openAddFriendDialog && profile != null) {
            openAddFriendDialog = false
            when (profile?.relationship) {
                IdRelationshipStatus.Strangers -> {
                    mainActivity?.let {
                        openSendRequestDialog(it, profile?.name ?: profile?.tag ?: "")
                    }
                }
                is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                    mainActivity?.let {
                        openAcceptFriendRequestDialog(it)
                    }
                }
                else -> {
                    // no-op
                }
            }
        }

        // Runs last, so waiters on accountPromise resume only after the header has been drawn.
        profile?.account?.let { accountDeferred.complete(it) }
    }

    /**
     * Counts as online when any app in the presence map reports online. An empty or null map means
     * offline. The indicator is shown only for friends, and its enabled state carries online or
     * offline. The status text is shown only for friends who are online. Callers without an
     * argument use the current profile, or the entry data before anything has loaded.
     */
    internal fun updateOnlineStatus(profile: IdPublicProfileData? = this.profile ?: initialProfile) {
        val online = presence?.filterValues{ it.online }?.isNotEmpty() ?: false
        requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator)?.setEnabled(online)
        requireView().findViewById<ImageView>(com.sellerex.id.R.id.online_status_indicator)?.isVisible = profile?.relationship is IdRelationshipStatus.Acquaintance.Friends
        requireView().findViewById<TextView>(com.sellerex.id.R.id.online_status_text)?.isVisible = (profile?.relationship ?: null) is IdRelationshipStatus.Acquaintance.Friends && online
    }

    /**
     * Loads the profile and redraws it on success. On failure it shows the error and, once the
     * popup is dismissed through its callback, navigates back.
     */
    private fun getPublicProfile() {
        // Uses the account when one is known. Otherwise it falls back to the entry's profile id,
        // which is an empty string when the entry has none.
        val profilePromise = account?.let { SupercellId.sharedServices.friends.getProfile(it) }
            ?: SupercellId.sharedServices.friends.getProfileWithProfileId(initialProfileId ?: "")
        profilePromise.subscribeUiWith(this, { _, it ->
            val data = profile
            // If a local change is still pending, the fresh server data is wrapped with the local
            // relationship. This way a load that finishes after a tap does not undo the optimistic
            // status.
            updateProfile(if (data is IdPublicProfileData.LocalChange) {
                IdPublicProfileData.LocalChange(IdPublicProfileData.FromServer(it), data.relationship)
            } else {
                IdPublicProfileData.FromServer(it)
            })
            // Presence may have arrived before the account was known. The latest presence state is
            // applied again now that the profile, and so the account, is set.
            SupercellId.sharedServices.presences.state?.let(onPresenceChange)
        }, { _, it ->
            mainActivity?.showErrorMessagePopup(it) { mainActivity?.backAction() }
        })
    }

    /**
     * Read from the back stack entry each time a friend request is sent, and passed along with it.
     */
    private val sourceUrl: String?
        get() = backStackEntry<BackStackEntry>()?.sourceUrl

/* --------------------------------------  Dialog Action --------------------------------------- */

    private fun openSendRequestDialog(activity: MainActivity, name: String) {

        // The dialog title uses a "name" placeholder, filled from the name, the tag, or an empty
        // string. Only confirming sends the request.
        activity.showPopupDialog(
            ConfirmDialogFragment.Builder(
                "account_friend_profile_dialog_send_request_heading",
                "account_friend_profile_dialog_send_request_ok",
                "account_friend_profile_dialog_send_request_cancel"
            ).titleReplacement("name" to name).build().apply {
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile - Send Request Dialog", "click", "Okay")
                    sendFriendRequest()
                }
            }
        )

    }

    /**
     * Shows the request as sent right away, timestamped now, then hands the server call to the
     * switch mapper. If the call fails, the mapper's error handler restores the previous data.
     * Nothing happens until both account and profile are known.
     */
    private fun sendFriendRequest() {
        account?.let { account ->
            profile?.let { profile ->
                val localChangeStatus = IdRelationshipStatus.Acquaintance.RequestSent(Date())
                updateProfile(IdPublicProfileData.LocalChange(profile, localChangeStatus))
                localChangeSwitchMapper.next(
                    SupercellId.sharedServices.friends.createRequest(account, sourceUrl)
                )
            }
        }
    }

    /**
     * Asks before withdrawing a sent request. Only the confirm action cancels it.
     */
    private fun openCancelPendingRequestDialog(activity: MainActivity) {
        activity.showPopupDialog(
            ConfirmDialogFragment.Builder(
                "account_friend_profile_dialog_pending_sent_heading",
                "account_friend_profile_dialog_pending_sent_ok",
                "account_friend_profile_dialog_pending_sent_cancel"
            ).build().apply {
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile - Pending Request Dialog", "click", "Delete")
                    cancelFriendRequest()
                }
            }
        )
    }

    /**
     * Optimistically shows the user as a stranger again, then sends the cancel request. The mapper
     * restores the previous state if the call fails.
     */
    private fun cancelFriendRequest() {
        account?.let { account ->
            profile?.let { profile ->
                val localChangeStatus = IdRelationshipStatus.Strangers
                updateProfile(IdPublicProfileData.LocalChange(profile, localChangeStatus))
                localChangeSwitchMapper.next(
                    SupercellId.sharedServices.friends.cancelRequest(account)
                )
            }
        }
    }

    /**
     * One dialog offers both answers: positive accepts the request and negative declines it. Any
     * other decision, such as dismissing the dialog, changes nothing.
     */
    private fun openAcceptFriendRequestDialog(activity: MainActivity) {
        activity.showPopupDialog(DecisionDialogFragment.Builder("account_friend_profile_dialog_pending_received_heading", "account_friend_profile_dialog_pending_received_ok", "account_friend_profile_dialog_pending_received_cancel").build().apply {
            onDecisionListener = { _, result ->
                when(result) {
                    Decision.POSITIVE -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Accept")
                        acceptFriendRequest()
                    }
                    Decision.NEGATIVE -> {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Friend Request Dialog", "click", "Decline")
                        declineFriendRequest()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Shows friendship at once, timestamped now. The friends tab still appears only after a server
     * profile confirms it, because tabData ignores LocalChange data.
     */
    private fun acceptFriendRequest() {
        account?.let { account ->
            profile?.let { profile ->
                val localChangeStatus = IdRelationshipStatus.Acquaintance.Friends(Date())
                updateProfile(IdPublicProfileData.LocalChange(profile, localChangeStatus))
                localChangeSwitchMapper.next(
                    SupercellId.sharedServices.friends.acceptRequest(account)
                )
            }
        }
    }

    /**
     * A declined request shows the user as a stranger right away. The rejection is then sent to
     * the server, and on failure the previous status returns.
     */
    private fun declineFriendRequest() {
        account?.let { account ->
            profile?.let { profile ->
                val localChangeStatus = IdRelationshipStatus.Strangers
                updateProfile(IdPublicProfileData.LocalChange(profile, localChangeStatus))
                localChangeSwitchMapper.next(
                    SupercellId.sharedServices.friends.rejectRequest(account)
                )
            }
        }
    }

    /**
     * Asks before removing a friend. Only the confirm action goes ahead.
     */
    private fun openRemoveFriendDialog(activity: MainActivity) {
        activity.showPopupDialog(
            ConfirmDialogFragment.Builder(
                "account_friend_profile_dialog_remove_heading",
                "account_friend_profile_dialog_remove_ok",
                "account_friend_profile_dialog_remove_cancel"
            ).build().apply {
                onConfirmListener = {
                    SupercellId.sharedServices.analytics.trackEvent("Public Profile - Remove Friend Dialog", "click", "Remove")
                    removeFriend()
                }
            }
        )
    }

    /**
     * Shows the user as a stranger right away. Because the relationship is no longer Friends, this
     * hides the friends tab and the online status, and the pager returns to games. The removal is
     * then sent, and on failure the previous status and tabs come back.
     */
    private fun removeFriend() {
        account?.let { account ->
            profile?.let { profile ->
                val localChangeStatus = IdRelationshipStatus.Strangers
                updateProfile(IdPublicProfileData.LocalChange(profile, localChangeStatus))
                localChangeSwitchMapper.next(
                    SupercellId.sharedServices.friends.removeFriend(account)
                )
            }
        }
    }

    /**
     * Every opening is tracked as a "Profile Name" click, whichever view was tapped. The drop-down
     * is positioned from the on-screen frame of the anchor view and receives whatever profile
     * details are available, any of which may be null.
     */
    private fun openReportDropDown(activity: MainActivity, view: View, account : IdSocialAccount?, name : String?, image : String?, qrCodeUrl: String?, universalLink: String?) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile", "click", "Profile Name")
        activity.showPopupDialog(ProfileActionsDropDownFragment.newInstance(view.frameOnScreen, account, name, image, qrCodeUrl, universalLink))
    }
}
