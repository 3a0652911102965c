/*
 * Builds a landscape profile header with avatar, name and icon, online status, QR code, messages
 * and settings buttons, and a tab bar. It keeps them in step with the shared profile, friends and
 * shop services. onViewCreated wires the clicks, applies landscape shadow offsets and subscribes
 * three listeners that onDestroyView removes; these listeners update content visibility, the name,
 * the QR image and two badges. After each animateIn, the back stack is re-read once layout is done
 * to switch between tab buttons and QR views, cross-fading only on page changes. The selected tab
 * is saved with the instance state and reapplied in onStart.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.linear
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.showMyCodeInfoDialogPopup
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.profile.countPasses
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.dp
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.endPadding
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.endMargin
import com.sellerex.id.util.initTabButtons
import com.sellerex.id.util.updateTabButtons
import com.sellerex.id.util.setTabButtonSelection
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class ProfileLandscapeHeadFragment : BaseFragment() {

    /**
     * Index of the highlighted tab, or SETTINGS_TAB_INDEX or MESSAGES_TAB_INDEX. It is written by
     * setTabButtonSelection and the pager click handler, saved in onSaveInstanceState, restored in
     * onViewStateRestored and applied in onStart.
     */
    private var selectedTab: Int = 0
    /**
     * True while the back stack holds an invite-friends or in-game add-friends entry. updateUI
     * compares it with its previous value so views change only when it flips. Because onCreateView
     * resets it to false, a new view changes only if QR mode turns out to be on.
     */
    private var showQrCode: Boolean = false
    /**
     * Index of the tab tapped while no ViewPager is attached. It is set just before the back stack
     * is reset to the profile.
     */
    var pendingTabSelection: Int? = null
    /**
     * Running margin animation for the toolbar guide. It is cancelled before a new one starts, so
     * two animators never write topMargin at once.
     */
    private var toolbarGuideAnimator: ValueAnimator? = null

    /**
     * Hides the profile content when there is no profile or it needs onboarding. When forced
     * offline, the status indicator is disabled and the status text fades out at once; otherwise
     * the text fades in after 50 ms, over 100 ms.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { profileData ->
        val profile = profileData?.profile
        if (profile == null || profile.needsOnboarding) {
            requireView().findViewById<RelativeLayout>(R.id.head_profile_content)?.visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.head_profile_content)?.visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.head_online_status_indicator)?.isEnabled = !(profile?.forcedOfflineStatus ?: false)
        requireView().findViewById<TextView>(R.id.head_online_status_text)?.animate()
            ?.alpha(if (profile == null || profile.forcedOfflineStatus) 0.0f else 1.0f)
            ?.setStartDelay(if (profile == null || profile.forcedOfflineStatus) 0L else 50L)
            ?.setDuration(100)
            ?.setInterpolator(linear)
            ?.start()

        requireView().findViewById<MyAvatarView>(R.id.head_profile_image)?.setProfileImage(profile?.image)
        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.text =
            when {
                // Name fallback chain: with no profile, the email; otherwise the profile name,
                // then the email. If that is still null, it uses the scid turned into a code by
                // HashTagCodeGenerator, then the appAccount account. Example: a profile with no
                // name and no email shows the scid code.
                profile == null -> SupercellId.sharedServices.email
                else -> profile.name ?: SupercellId.sharedServices.email
            } ?: profile?.account?.scid?.let { HashTagCodeGenerator.toCode(it) } ?: profile?.account?.appAccount?.account

        if (profile != null) {
            // Fetched only when a profile has a QR URL. The bitmap is set on head_qr_code inside
            // the successUiWith callback.
            profile.qrCodeURL?.let { url ->
                NetworkUtil.getBitmap(url)?.let { success ->
                    success.successUiWith(this) { _, bitmap ->
                        requireView().findViewById<ImageView>(R.id.head_qr_code)?.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Ignores the value it receives and recounts the messages badge from the current service
     * states.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = { updateMessagesCount() }

    /**
     * Updates the passes badge on the my-games tab, then the messages badge, since donations are
     * counted from the shop state.
     */
    private val onShopChanged: (ShopData?) -> Unit = { shopData ->
        requireView()
            .findViewById<View>(R.id.head_tab_my_games)?.findViewById<TextView>(R.id.tab_indicator)?.let { indicatorView ->
                val passCount = shopData?.countPasses() ?: 0

                // A null shop counts as 0 passes and hides the badge. Example: 5 passes shows "5",
                // and 150 shows "99+".
                if (passCount > 0) {
                    indicatorView.visibility = View.VISIBLE
                    indicatorView.text = if (passCount > 99) "99+" else passCount.toString()
                } else {
                    indicatorView.visibility = View.GONE
                }
            }

        updateMessagesCount()
    }

    /**
     * Sums received friend invites from the IdFriends side of the friends state and received
     * donations from the shop items. A null at any level, or the error side, counts as 0.
     */
    private fun updateMessagesCount() {
        val sharedServices = SupercellId.sharedServices

        val friendsState = sharedServices.friends.state
        val numFriendRequests = friendsState?.let { friends ->
            friends.left?.let { friendsSeq ->
                friendsSeq.receivedInvites?.count() ?: 0
            } ?: 0
        } ?: 0

        val shopState = sharedServices.shop.state
        val numDonations = shopState?.let { shop ->
            shop.shopItems?.let { shopItemData ->
                shopItemData.left?.let { shopSeq ->
                    shopSeq.donationsReceived?.count() ?: 0
                } ?: 0
            } ?: 0
        } ?: 0

        // Example: 2 invites plus 3 donations shows "5". A total of 0 hides the badge.
        val messagesIndicatorCount = numFriendRequests + numDonations
        requireView().findViewById<TextView>(R.id.head_messages_indicator)?.let { indicatorView ->
            indicatorView.visibility = if (messagesIndicatorCount <= 0) View.GONE else View.VISIBLE
            indicatorView.text = messagesIndicatorCount.toString()
        }
    }

    /**
     * Moves the toolbar guide's top margin. It is 0 while the QR code shows. Otherwise it is the
     * landscape navigation height when the layout is right-to-left or the current panel is
     * fullscreen, and 0 in every other case.
     */
    private fun updateTopGuide(animated: Boolean) {
        requireView().findViewById<Space>(R.id.toolbarGuide)?.let { guideView ->
            guideView.marginLayoutParams?.let { marginLayoutParams ->
                val toMargin = when {
                    showQrCode -> 0
                    else -> when {
                        view?.let { ViewCompat.getLayoutDirection(it) } == View.LAYOUT_DIRECTION_RTL -> resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                        mainActivity?.currentPanelIsFullscreen == true -> resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                        else -> 0
                    }
                }

                val fromMargin = marginLayoutParams.topMargin
                // This return leaves updateTopGuide itself, since let is inline, so an unchanged
                // margin starts no animator.
                if (toMargin == fromMargin) return

                toolbarGuideAnimator?.cancel()
                toolbarGuideAnimator = null

                if (animated) {
                    toolbarGuideAnimator = ValueAnimator.ofInt(fromMargin, toMargin).setDuration(350).apply {
                        addUpdateListener { animator ->
                            marginLayoutParams.topMargin = animator.animatedValue as Int
                            // Reassigning layoutParams makes the view lay out again with the new
                            // margin on every frame of the 350 ms run.
                            guideView.layoutParams = marginLayoutParams
                        }
                    }.also { animator ->
                        animator.start()
                    }
                } else {
                    // Without animation, the margin jumps straight to its target.
                    marginLayoutParams.topMargin = toMargin
                    guideView.layoutParams = marginLayoutParams
                }
            }
        }
    }

    /**
     * Recomputes QR mode from the back stack and always updates the guide, but changes the buttons
     * and QR views only when the mode flipped.
     */
    private fun updateUI(animated: Boolean) {
        val priorState = showQrCode
        showQrCode = mainActivity?.backStackEntries?.any { it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry } ?: false

        updateTopGuide(animated)

        // Check to see if state has changed
        if (showQrCode == priorState) {
            return
        }

        val buttonViews = listOf(
            requireView().findViewById<ImageButton>(R.id.head_messages_button),
            requireView().findViewById<FrameLayout>(R.id.head_messages_indicator_container),
            requireView().findViewById<ImageButton>(R.id.head_settings_button),
            requireView().findViewById<View>(R.id.head_tab_bar_divider),
            requireView().findViewById<View>(R.id.head_tab_bar_background),
            requireView().findViewById<FrameLayout>(R.id.head_tab_bar))
        val qrViews = listOf(requireView().findViewById<ImageButton>(R.id.head_my_code_info_button), requireView().findViewById<ImageView>(R.id.head_qr_code))

        // INVISIBLE rather than GONE, so hidden views keep their layout space.
        val buttonVisibility = if (showQrCode) View.INVISIBLE else View.VISIBLE
        val qrVisibility = if (showQrCode) View.VISIBLE else View.INVISIBLE

        if (animated) {
            // Cross-fade: both groups are made visible and start at the opposite alpha. The
            // outgoing group fades over 175 ms with no delay, and the incoming one fades over 175
            // ms after a 175 ms delay. Example: on entering QR mode, the buttons go from 1 to 0 by
            // 175 ms, then the QR views go from 0 to 1 by 350 ms.
            val buttonAlpha = if (showQrCode) 0.0f else 1.0f
            val buttonDelay = if (showQrCode) 0L else 175L

            val qrAlpha = if (showQrCode) 1.0f else 0.0f
            val qrDelay = if (showQrCode) 175L else 0L

            buttonViews.forEach { view ->
                view.visibility = View.VISIBLE
                view.alpha = 1 - buttonAlpha

                view.animate()?.apply {
                    alpha(buttonAlpha)
                    startDelay = buttonDelay
                    duration = 175L
                    interpolator = linear
                }?.setListener(object : AnimatorListenerAdapter() {
                    // Set on cancel, so an interrupted fade does not apply its final visibility.
                    private var cancelled = false

                    // Apply the final visibility once the fade has finished
                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) {
                            view.visibility = buttonVisibility
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }
                })?.start()
            }

            qrViews.forEach { view ->
                view.visibility = View.VISIBLE
                view.alpha = 1 - qrAlpha

                view.animate()?.apply {
                    alpha(qrAlpha)
                    startDelay = qrDelay
                    duration = 175L
                    interpolator = linear
                }?.setListener(object : AnimatorListenerAdapter() {
                    private var cancelled = false

                    // Apply the final visibility once the fade has finished
                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) {
                            view.visibility = qrVisibility
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }
                })?.start()
            }
        } else {
            // Without animation, the final visibility is set and alpha is reset to 1 at once.
            buttonViews.forEach { view ->
                view.visibility = buttonVisibility
                view.alpha = 1.0f
            }

            qrViews.forEach { view ->
                view.visibility = qrVisibility
                view.alpha = 1.0f
            }
        }

    }

    /**
     * Waits for layout before reading the back stack. Only PAGE_CHANGED animates the switch; other
     * transitions apply it instantly.
     */
    override fun animateIn(view: View, animation: EnterTransition, animated: Boolean) {
        super.animateIn(view, animation, animated)
        view.afterLaidOut {
            updateUI(animation == EnterTransition.PAGE_CHANGED)
        }
    }

    /**
     * Collects the tab bar's children, refreshes them from ProfileFragment.tabData, and registers
     * a click handler. Without a pager, a click records the index, highlights it, plays the tab
     * sound, bounces the icons and resets the back stack to the profile. With a pager, a click
     * switches page, or plays the sound and bounces the icons if that page is already shown.
     */
    fun initTabButtons(viewPager: ViewPager?) {
        requireView().findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabButtonIndex ->
                tabBar.getChildAt(tabButtonIndex)
            }

            // This call and the next resolve to the imported util functions that take a context,
            // not to this method.
            updateTabButtons(context, tabButtons, ProfileFragment.tabData)

            initTabButtons(context, tabButtons, { ProfileFragment.tabData }, viewPager) { tabButton, index ->
                if (viewPager == null) {
                    // Without a pager, remember the selection and return to the profile
                    pendingTabSelection = index

                    setTabButtonSelection(index)
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                    // Find required views for the bouncing effect
                    val leftIcon = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val rightIcon = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)

                    jumpIcons(leftIcon, rightIcon)

                    mainActivity?.resetToProfile()
                } else {
                    // Only change the page if the selected
                    // tab is a different tab to the selected one
                    selectedTab = index
                    // Setting currentItem only when it differs.
                    if (viewPager.currentItem != index) {
                        viewPager.currentItem = index
                    } else {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)

                        // Find required views for the bouncing effect
                        val leftIcon = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                        val rightIcon = tabButton.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)

                        jumpIcons(leftIcon, rightIcon)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)
        // Reset so updateUI on this new view starts from button mode.
        showQrCode = false
        return view
    }

    override fun onDestroyView() {
        // All three listeners call requireView(), which throws once the view is gone, so they are
        // removed before the view is destroyed.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChanged)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under SELECTED_TAB and read back in onViewStateRestored.
        outState.putInt(SELECTED_TAB, selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // onViewStateRestored runs before onStart, so a restored tab is the one highlighted here.
        setTabButtonSelection(selectedTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.head_settings_button)?.setOnClickListener {
            // The negative index marks the settings button as selected before the back stack is
            // reset to settings.
            setTabButtonSelection(SETTINGS_TAB_INDEX)
            mainActivity?.resetToSettings()
        }

        requireView().findViewById<ImageButton>(R.id.head_messages_button)?.setOnClickListener {
            setTabButtonSelection(MESSAGES_TAB_INDEX)
            mainActivity?.resetToMessages()
        }

        requireView().findViewById<ImageButton>(R.id.head_my_code_info_button)?.setOnClickListener { view ->
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")
            mainActivity?.showMyCodeInfoDialogPopup(view)
        }

        // Whether the user is logged in is checked once here, so a later login does not add the
        // avatar click.
        if (SupercellId.sharedServices.isLoggedIn) {
            requireView().findViewById<MyAvatarView>(R.id.head_profile_image)?.setOnClickListener {
                mainActivity?.push(ProfileImageEditorFragment.BackStackEntry())
            }
        }

        val isLoggedIn = SupercellId.sharedServices.isLoggedIn
        // A WeakReference lets the asynchronous icon callback skip its work if the name view is
        // gone. The app icon named after the configured game is used when logged out, and the
        // account icon when logged in.
        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.let { profileNameTextView ->
            val ref = WeakReference(profileNameTextView)
            SupercellId.sharedServices.localAssets.getDrawable(
                if (!isLoggedIn) "AppIcon_${SupercellId.sharedServices.configuration.game}.png" else "AccountIcon.png") { drawable, _ ->
                    ref.get()?.let { profileNameTextView ->
                        val typedValue = TypedValue()
                        // Reads the scale from an integer resource as a float through TypedValue,
                        // resolving references.
                        profileNameTextView.context.resources.getValue(R.integer.id_icon_scale, typedValue, true)
                        val scale = typedValue.float
                        // The bitmap is wrapped in a new BitmapDrawable, so the bounds set below
                        // belong to a drawable of its own. A drawable that is not a bitmap yields
                        // null, and then no icon is drawn.
                        val smallDrawable = (drawable as? BitmapDrawable)?.let { drawable ->
                            BitmapDrawable(profileNameTextView.context.resources, drawable.bitmap)
                        }
                        smallDrawable?.bounds = when {
                            // Bounds are 29 by 29 dp when logged out and 32 by 29 dp when logged
                            // in, times the scale. Example: with scale 1 and 1 dp equal to 2 px,
                            // that is 58 by 58 and 64 by 58.
                            !isLoggedIn -> Rect(0, 0, (29.dp * scale).roundToInt(), (29.dp * scale).roundToInt())
                            else -> Rect(0, 0, (32.dp * scale).roundToInt(), (29.dp * scale).roundToInt())
                        }
                        // Applied after layout, as a relative start drawable, so it sits on the
                        // leading side in both text directions.
                        profileNameTextView.afterLaidOut {
                            TextViewCompat.setCompoundDrawablesRelative(profileNameTextView, smallDrawable, null, null, null)
                        }
                    }
                }
        }

        initTabButtons(null)

        // In mobile landscape, root and profile content get a negative end margin and extra end
        // padding of the shadow width. They reach under the shadow while their content stays in
        // place. Example: a 10 px shadow gives endMargin -10 and end padding +10.
        if (resources.isMobileLandscape) {
            val headHorizontalShadowOffset = resources.getDimensionPixelSize(R.dimen.head_shadow_width)
            view.findViewById<FrameLayout>(R.id.root)?.let { rootLayout ->
                // Offset layout for head horizontal shadow
                rootLayout.endMargin = -headHorizontalShadowOffset
                rootLayout.endPadding = rootLayout.endPadding + headHorizontalShadowOffset
            }

            view.findViewById<RelativeLayout>(R.id.head_profile_content)?.let { profileContentLayout ->
                // Offset layout for head horizontal shadow
                profileContentLayout.endMargin = -headHorizontalShadowOffset
                profileContentLayout.endPadding = profileContentLayout.endPadding + headHorizontalShadowOffset
            }

            // The tab bar gets only the negative margin. Its buttons are offset below instead.
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                // Offset layout for head horizontal shadow
                tabBar.endMargin = -headHorizontalShadowOffset
            }

            // Offset tab button margins so that they align when the layout is shifted
            val tabButtonEndInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            (0 until (view.findViewById<FrameLayout>(R.id.head_tab_bar)?.childCount ?: 0)).mapNotNull { tabButtonIndex ->
                view.findViewById<FrameLayout>(R.id.head_tab_bar)?.getChildAt(tabButtonIndex)
            }.forEach { tabButton ->
                tabButton.endMargin = -tabButtonEndInset + headHorizontalShadowOffset
            }
        }

        // Subscribes the three listeners that onDestroyView unsubscribes.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.shop.onNextUi(onShopChanged)

        // Request friends and, when logged in, shop items
        SupercellId.sharedServices.friends.friends
        if (SupercellId.sharedServices.isLoggedIn) {
            SupercellId.sharedServices.shop.getShopItems()
        }

        // Resizes the online status indicator to match the avatar whenever the avatar is laid out.
        requireView().findViewById<MyAvatarView>(R.id.head_profile_image).addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            IndicatorUtil.updateSize(requireView().findViewById<ImageView>(R.id.head_online_status_indicator), view)
        }

        requireView().findViewById<RelativeLayout>(R.id.head_profile_content).addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // Posted so the avatar requests layout after the current layout pass, and only
                // when the content bounds actually changed.
                requireView().findViewById<MyAvatarView>(R.id.head_profile_image).post {
                    requireView().findViewById<MyAvatarView>(R.id.head_profile_image)?.requestLayout()
                }
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Keeps the current selectedTab when nothing was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TAB)) {
            selectedTab = savedInstanceState.getInt(SELECTED_TAB)
        }
    }

    /**
     * Does nothing when the tab bar is missing. Otherwise it stores the index and selects the
     * settings or messages button when the index equals its constant, then updates the tab
     * buttons.
     */
    fun setTabButtonSelection(tabIndex: Int) {
        requireView().findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabButtonIndex ->
                tabBar.getChildAt(tabButtonIndex)
            }

            selectedTab = tabIndex

            requireView().findViewById<ImageButton>(R.id.head_settings_button)?.isSelected = (tabIndex == SETTINGS_TAB_INDEX)
            requireView().findViewById<ImageButton>(R.id.head_messages_button)?.isSelected = (tabIndex == MESSAGES_TAB_INDEX)

            // Update tab states
            setTabButtonSelection(context, tabButtons, ProfileFragment.tabData, tabIndex)
        }
    }

    companion object {
        private const val SELECTED_TAB = "selectedTab"

        /**
         * Negative, so they fall outside the zero-based range of tab positions.
         */
        const val SETTINGS_TAB_INDEX = -1
        const val MESSAGES_TAB_INDEX = -2

        /**
         * Getters, so the dp value is computed on each access.
         */
        private val HEAD_WIDTH_MIN: Float
            get() = 160.dp

        private val HEAD_WIDTH_MAX: Float
            get() = 220.dp

        private val PANEL_LEFT_MARGIN_MIN: Float
            get() = 57.dp

        /**
         * The width left between the margins is scaled by 0.33, clamped to 160–220 dp, then added
         * to marginLeft. For example, with 1 dp = 1 px, (1000 - 100 - 300) * 0.33 = 198, giving
         * 298. A negative remainder clamps to the minimum, never below it.
         */
        fun headWidth(totalWidth: Int, marginLeft: Int, marginRight: Int): Int {
            var width = (totalWidth - marginLeft - marginRight) * 0.33f
            width = width.coerceIn(HEAD_WIDTH_MIN, HEAD_WIDTH_MAX)
            return marginLeft + width.roundToInt()
        }

        /**
         * Takes 10.7% of the width between the margins. A result under 57 dp, after rounding,
         * gives 0 rather than marginLeft. Example with 1 dp equal to 1 px: 1000 total with margins
         * 100 and 300 gives 600 × 0.107 = 64.2, rounded to 64, so the result is 164. With 800
         * total, 42.8 rounds to 43, so the result is 0.
         */
        fun panelLeftMargin(totalWidth: Int, marginLeft: Int, marginRight: Int): Int {
            val panelLeftMargin = ((totalWidth - marginLeft - marginRight) * 0.107f).roundToInt()
            return if (panelLeftMargin < PANEL_LEFT_MARGIN_MIN.roundToInt()) {
                0
            } else {
                marginLeft + panelLeftMargin
            }
        }
    }
}

/**
 * Reuses the first back stack entry if it is already a messages entry, otherwise creates one, then
 * resets the stack to it.
 */
internal fun MainActivity.resetToMessages() {
    val backStackEntry =
        backStackEntries.firstOrNull() as? MessagesFragment.BackStackEntry
            ?: MessagesFragment.BackStackEntry()
    resetTo(backStackEntry)
}

internal fun MainActivity.resetToProfile() {
    // Same rule for profile: the first entry is kept only if it is a profile entry.
    val backStackEntry =
        backStackEntries.firstOrNull() as? ProfileFragment.BackStackEntry
            ?: ProfileFragment.BackStackEntry()
    resetTo(backStackEntry)
}

internal fun MainActivity.resetToSettings() {
    // Same rule for settings: the first entry is kept only if it is a settings entry.
    val backStackEntry =
        backStackEntries.firstOrNull() as? SettingsFragment.BackStackEntry
            ?: SettingsFragment.BackStackEntry()
    resetTo(backStackEntry)
}
