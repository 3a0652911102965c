/*
 * Hosts a panel UI made of a head area and a body, driven by a back stack of entries where the top
 * entry decides head size and panel margins. On creation it restores the back stack from saved
 * state, or builds one from the presentation info and the global account state. It then sizes the
 * panel and head once the root layout has been laid out. Every navigation call (push, replace,
 * resetTo) checks the remote maintenance flag and swaps in a maintenance entry for screens not
 * allowed during maintenance. A static weak reference finishes any earlier instance when a new one
 * is created, and popups share one fragment-transaction helper.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.HeadBackgroundDrawable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import com.sellerex.id.ui.customprofileimage.ImageCroppedListener
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateAccountProtectionFlowFragment
import com.sellerex.id.ui.enableaccountprotection.EnableAccountProtectionFlowFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.ingamechat.ChatFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.RootFrameLayout

import java.lang.ref.WeakReference
import java.util.WeakHashMap

import kotlin.math.absoluteValue
import kotlin.math.max

/**
 * Needs the global service object to be initialized before attachBaseContext and onCreate; if it
 * is not, the activity logs a warning, keeps the plain context and dismisses itself without
 * building any UI.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, either restored from the saved bundle or built from
     * createBackstackEntries; anything that reads it before that throws.
     */
    internal lateinit var backStack: BackStack

    /**
     * Set as the background of head_background in onCreate; headLayoutChangeListener keeps its
     * padding in sync with the head, and updatePanelMargin sets its corner radius.
     */
    internal val headBackground by lazy {
        HeadBackgroundDrawable(this)
    }

    /**
     * Only contributes to geometry in mobile landscape, through headExtraWidth.
     */
    private val headShadowWidth by lazy {
        resources.getDimensionPixelSize(R.dimen.head_shadow_width)
    }

    /**
     * Last insets delivered to systemWindowInsetsChangedListener, kept so that repeated identical
     * callbacks cause no relayout.
     */
    internal var lastSystemWindowInsets: Rect? = null
    /**
     * Cancelled whenever the insets change, so a running animation does not overwrite the freshly
     * computed margins.
     */
    internal var fullScreenAnimator: Animator? = null
    /**
     * Cancelled in animatePanelChange before the geometry of the new top entry is applied.
     */
    internal var panelSizeAnimator: Animator? = null

    /**
     * Registered only in mobile landscape and removed in onDestroy. When the insets really change,
     * it cancels the fullscreen animation, stores the new insets, then recomputes the panel margin
     * and head size from them.
     */
    private val systemWindowInsetsChangedListener by lazy {
        RootFrameLayout.OnSystemWindowInsetsChangedListener {
            if (it != lastSystemWindowInsets) {
                fullScreenAnimator?.cancel()
                lastSystemWindowInsets = it
                updatePanelMargin()
                updateHeadSize()
            }
        }
    }

    /**
     * Copies the head's padding into the drawable on every layout pass, so the drawn background
     * follows the extra right padding that onCreate adds when headExtraWidth is positive.
     */
    private val headLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        headBackground.setPadding(
            findViewById<FrameLayout>(R.id.head).paddingLeft,
            findViewById<FrameLayout>(R.id.head).paddingTop,
            findViewById<FrameLayout>(R.id.head).paddingRight,
            findViewById<FrameLayout>(R.id.head).paddingBottom
        )
    }

    // Switches into or out of maintenance mode when the remote configuration changes
    private val remoteConfigurationListener: (RemoteConfiguration?) -> Unit = {
        val maintenanceMode = maintenanceMode
        val isShowingMaintenanceMode = backStack.peek() is MaintenanceModeFragment.BackStackEntry
        val isShownOnMaintenanceMode = backStack.peek()?.isShownOnMaintenanceMode ?: false
        if (maintenanceMode && !isShowingMaintenanceMode && !isShownOnMaintenanceMode) {
            // Entering maintenance replaces the whole stack with one maintenance entry, unless
            // that screen is already on top or the current top entry is allowed to stay visible
            // during maintenance.
            resetTo(MaintenanceModeFragment.BackStackEntry())
        } else if (!maintenanceMode && isShowingMaintenanceMode) {
            // Leaving maintenance rebuilds the normal stack from presentationInfo and the account
            // state, exactly as on a fresh launch.
            resetTo(*createBackstackEntries())
        }
    }

    /**
     * Read in onCreate from the saved state, or else from the intent extra. reset() sets it to
     * null so that createBackstackEntries falls through to the state-based branches.
     */
    internal var presentationInfo: PresentationInfo? = null
        private set

    /**
     * Waits for the root layout's first pass so that its size and insets are known; only then does
     * it reveal the panel and dimmer and compute the geometry. Used on a fresh start, right after
     * animateEnter.
     */
    private fun animatePanelAppearance() {
        findViewById<RootFrameLayout>(R.id.root_layout).afterLaidOut {
            findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
            findViewById<View>(R.id.dimmer).visibility = View.VISIBLE
            updatePanelMargin()
            updateHeadSize()
        }
    }

    /**
     * Passed to BackStack as its change callback. After the panel lays out, it stops any running
     * size animation and applies the margins and head size of the new top entry.
     */
    private fun animatePanelChange() {
        findViewById<FrameLayout>(R.id.panel).afterLaidOut {
            panelSizeAnimator?.cancel()
            updatePanelMargin()
            updateHeadSize()
        }
    }

    /**
     * Maps presentationInfo plus the account state to the initial stack, listed bottom first. The
     * explicit modes are checked before the game-token branch. Example: Login with no stored or
     * shared accounts gives [login flow(pendingLogin, true)]. With accounts and a pending login it
     * gives [selector(true), login flow], so going back from login lands on the selector.
     */
    private fun createBackstackEntries(): Array<BackStack.Entry> {
        return when {
            presentationInfo == PresentationInfo.Login -> {
                // With neither stored nor shared accounts there is nothing to select from, so the
                // login flow is the only entry.
                if (SupercellId.sharedServices.sharedAccounts.isEmpty() && SupercellId.accounts.isEmpty()) {
                    arrayOf(
                        loginFlowBackStackEntry(SupercellId.pendingLogin, true)
                    )
                } else {
                    // A pending login goes on top of the selector; without one, only the selector
                    // is shown.
                    SupercellId.pendingLogin?.let {
                        arrayOf(
                            ProfileSelectorFragment.BackStackEntry(true),
                            loginFlowBackStackEntry(it, true)
                        )
                    } ?: arrayOf(
                        ProfileSelectorFragment.BackStackEntry(true)
                    )
                }
            }
            presentationInfo == PresentationInfo.FriendRequests -> {
                arrayOf(
                    IngameFriendRequestsFragment.BackStackEntry()
                )
            }
            presentationInfo == PresentationInfo.AddFriends -> {
                arrayOf(
                    IngameAddFriendsFragment.BackStackEntry()
                )
            }
            presentationInfo == PresentationInfo.ProfileSelector -> {
                // Elvis binds tighter than &&, so this is true only when a game account token
                // exists and the current account reports canShowProfile. A missing current account
                // counts as false.
                val canShowProfile = SupercellId.sharedServices.configuration.hasGameAccountToken
                        && SupercellId.sharedServices.currentAccount?.canShowProfile ?: false
                arrayOf(
                    ProfileSelectorFragment.BackStackEntry(canShowProfile)
                )
            }
            // Token present: the branch chosen depends on whether the current account can show a
            // profile, then on guestAccountView.
            SupercellId.sharedServices.configuration.hasGameAccountToken -> {
                if (SupercellId.sharedServices.currentAccount?.canShowProfile == true) {
                    when (presentationInfo) {
                        is PresentationInfo.InviteToPlay -> {
                            arrayOf(
                                IngameInviteToPlayFragment.BackStackEntry(
                                    (presentationInfo as PresentationInfo.InviteToPlay).type,
                                    (presentationInfo as PresentationInfo.InviteToPlay).payload
                                )
                            )
                        }
                        // Three levels deep, so back walks from the friends list to the invite
                        // screen and then to the profile.
                        PresentationInfo.IngameFriends -> {
                            arrayOf(
                                ProfileFragment.BackStackEntry(),
                                InviteFriendsFragment.BackStackEntry(),
                                IngameFriendsFragment.BackStackEntry()
                            )
                        }
                        is PresentationInfo.Chat -> {
                            arrayOf(
                                ChatFragment.BackStackEntry(
                                    (presentationInfo as PresentationInfo.Chat).feedId
                                )
                            )
                        }
                        else -> {
                            // Any other info, including null, goes through the pending-flow logic
                            // of createLoggedInProfileStack.
                            createLoggedInProfileStack(presentationInfo)
                        }
                    }
                } else if (guestAccountView) {
                    // In this branch only invite, public profile and chat can open directly; every
                    // other info falls back to the not-logged-in stack.
                    when (presentationInfo) {
                        is PresentationInfo.InviteToPlay -> {
                            arrayOf(
                                IngameInviteToPlayFragment.BackStackEntry(
                                    (presentationInfo as PresentationInfo.InviteToPlay).type,
                                    (presentationInfo as PresentationInfo.InviteToPlay).payload
                                )
                            )
                        }
                        is PresentationInfo.PublicProfile -> {
                            // The fifth and sixth arguments are passed as null and false, as in
                            // createLoggedInProfileStack.
                            arrayOf(
                                PublicProfileFragment.BackStackEntry(
                                    (presentationInfo as PresentationInfo.PublicProfile).profileId,
                                    (presentationInfo as PresentationInfo.PublicProfile).account,
                                    (presentationInfo as PresentationInfo.PublicProfile).name,
                                    (presentationInfo as PresentationInfo.PublicProfile).image,
                                    null,
                                    false,
                                    (presentationInfo as PresentationInfo.PublicProfile).sourceUrl
                                )
                            )
                        }
                        is PresentationInfo.Chat -> {
                            arrayOf(
                                ChatFragment.BackStackEntry(
                                    (presentationInfo as PresentationInfo.Chat).feedId
                                )
                            )
                        }
                        else -> {
                            createNotLoggedInStack()
                        }
                    }
                } else {
                    createNotLoggedInStack()
                }
            }
            else -> {
                // No token and no explicit mode. A pending login with any accounts gives
                // [selector, login]. No accounts at all gives [login], where pendingLogin may be
                // null. Accounts without a pending login give [selector]. Here addAccountEnabled
                // is false, unlike the Login mode.
                val pendingLogin = SupercellId.pendingLogin
                val hasSharedAccounts = SupercellId.sharedServices.sharedAccounts.isNotEmpty()
                when {
                    pendingLogin != null && (SupercellId.accounts.isNotEmpty() || hasSharedAccounts) -> arrayOf(
                        ProfileSelectorFragment.BackStackEntry(),
                        loginFlowBackStackEntry(pendingLogin, addAccountEnabled = false)
                    )
                    SupercellId.accounts.isEmpty() && !hasSharedAccounts -> arrayOf(
                        loginFlowBackStackEntry(pendingLogin, addAccountEnabled = false)
                    )
                    else -> arrayOf(
                        ProfileSelectorFragment.BackStackEntry()
                    )
                }
            }
        }
    }

    /**
     * Picks one target entry by priority: pending email change, then enabling protection, then
     * deactivating it, then public profile, then messages, else null. listOfNotNull drops a null
     * target, so the plain case yields [Profile]. Example: a pending email change in portrait
     * gives [Profile, Settings, ChangeEmail]; in mobile landscape it gives [Settings,
     * ChangeEmail].
     */
    private fun createLoggedInProfileStack(info: PresentationInfo?): Array<BackStack.Entry> {
        val pendingEmailChange = SupercellId.pendingEmailChange
        val pendingAccountProtectionModification = SupercellId.pendingAccountProtectionModification
        val pendingProtectionDeactivateRequest = SupercellId.pendingAccountProtectionDeactivate
        val desiredEntry = when {
            pendingEmailChange != null -> ChangeEmailFlowFragment.BackStackEntry(pendingEmailChange)
            pendingAccountProtectionModification != null -> EnableAccountProtectionFlowFragment.BackStackEntry(pendingAccountProtectionModification)
            pendingProtectionDeactivateRequest != null -> DeactivateAccountProtectionFlowFragment.BackStackEntry(pendingProtectionDeactivateRequest)
            info is PresentationInfo.PublicProfile -> {
                PublicProfileFragment.BackStackEntry(
                    info.profileId,
                    info.account,
                    info.name,
                    info.image,
                    null,
                    false,
                    info.sourceUrl
                )
            }
            info is PresentationInfo.Messages -> {
                MessagesFragment.BackStackEntry()
            }
            else -> null
        }
        // Mobile landscape uses shallower stacks. Pending flows sit on Settings only, Messages
        // stands alone, and everything else sits on Profile.
        return if (resources.isMobileLandscape) {
            when (desiredEntry) {
                is ChangeEmailFlowFragment.BackStackEntry,
                is EnableAccountProtectionFlowFragment.BackStackEntry,
                is DeactivateAccountProtectionFlowFragment.BackStackEntry -> {
                    listOfNotNull(SettingsFragment.BackStackEntry(), desiredEntry).toTypedArray()
                }
                is MessagesFragment.BackStackEntry,
                is SettingsFragment.BackStackEntry -> {
                    listOfNotNull(desiredEntry).toTypedArray()
                }
                else -> {
                    listOfNotNull(ProfileFragment.BackStackEntry(), desiredEntry).toTypedArray()
                }
            }
        } else {
            when (desiredEntry) {
                is ChangeEmailFlowFragment.BackStackEntry,
                is EnableAccountProtectionFlowFragment.BackStackEntry,
                is DeactivateAccountProtectionFlowFragment.BackStackEntry -> {
                    listOfNotNull(ProfileFragment.BackStackEntry(), SettingsFragment.BackStackEntry(), desiredEntry)
                        .toTypedArray()
                }
                else -> {
                    listOfNotNull(ProfileFragment.BackStackEntry(), desiredEntry).toTypedArray()
                }
            }
        }
    }

    /**
     * The base entry is authentication when there are no stored or shared accounts, and the
     * selector otherwise. A pending login beats a pending registration, which beats an unfinished
     * tutorial. The tutorial entry replaces the base entry rather than sitting on it.
     */
    private fun createNotLoggedInStack(): Array<BackStack.Entry> {
        val pendingLogin = SupercellId.pendingLogin
        val pendingRegistration = SupercellId.pendingRegistration
        val profileSelectorOrAuthenticationEntry = if (SupercellId.accounts.isEmpty() && SupercellId.sharedServices.sharedAccounts.isEmpty()) {
            AuthenticationFragment.BackStackEntry()
        } else {
            ProfileSelectorFragment.BackStackEntry()
        }
        return when {
            pendingLogin != null -> {
                arrayOf(
                    profileSelectorOrAuthenticationEntry,
                    loginFlowBackStackEntry(pendingLogin)
                )
            }
            pendingRegistration != null -> {
                arrayOf(
                    profileSelectorOrAuthenticationEntry,
                    registerFlowBackStackEntry(pendingRegistration)
                )
            }
            !SupercellId.isTutorialComplete() -> arrayOf(TutorialFragment.BackStackEntry(true))
            else -> arrayOf(profileSelectorOrAuthenticationEntry)
        }
    }

    /**
     * Absolute size of body_overdraw, in pixels, outside mobile landscape. onCreate pulls the body
     * up by this amount and adds the same amount as top padding, so the body overlaps the head
     * while its content stays in place.
     */
    private val bodyExtraHeight
        get() = if (resources.isMobileLandscape) 0 else resources.getDimensionPixelSize(R.dimen.body_overdraw).absoluteValue

    /**
     * Rounded 12dp corners appear only when the panel is inset from the top; a panel with no top
     * margin has square corners.
     */
    internal val headCornerRadius
        get() = if (panelTopMargin == 0) 0f else 12.dp

    /**
     * Shadow width added to the head in mobile landscape, and 0 elsewhere.
     */
    private val headExtraWidth
        get() = if (resources.isMobileLandscape) headShadowWidth else 0

    /**
     * Asks the top entry for a height. It passes the root height minus the panel top margin, and
     * the part of the top inset the margin does not already cover, clamped at 0. Example: root
     * 2000, margin 300, top inset 80 gives 1700 and 0. Null when the stack is empty.
     */
    internal val headHeight: Int?
        get() {
            return backStack.peek()?.headHeight(
                this,
                findViewById<RootFrameLayout>(R.id.root_layout).height - panelTopMargin,
                max(
                    0,
                    findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top - panelTopMargin
                ),
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom
            )
        }

    /**
     * Asks the top entry for a width, based on the root width minus the left margin. The left
     * inset is reduced by that margin and clamped at 0. In RTL the two insets are swapped, so the
     * entry gets start then end. Example, LTR: width 2400, margin 600, insets 100/50 gives 1800,
     * 0, 50, and headExtraWidth is added to the result.
     */
    internal val headWidth: Int?
        get() {
            return backStack.peek()?.let {
                val panelLeftMargin = panelLeftMargin
                val systemLeft = max(0,
                    findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.left - panelLeftMargin)
                val systemRight = findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.right
                val finalSystemLeft = if (ViewCompat.getLayoutDirection(findViewById(R.id.root_layout)) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    systemRight
                } else {
                    systemLeft
                }
                val finalSystemRight = if (ViewCompat.getLayoutDirection(findViewById(R.id.root_layout)) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    systemLeft
                } else {
                    systemRight
                }
                it.headWidth(
                    this,
                    findViewById<RootFrameLayout>(R.id.root_layout).width - panelLeftMargin,
                    finalSystemLeft,
                    finalSystemRight
                ) + headExtraWidth
            }
        }

    /**
     * Nonzero only in mobile landscape, where the top entry decides it; an empty stack gives 0.
     */
    internal val panelLeftMargin
        get() = if (resources.isMobileLandscape) {
            backStack.peek()?.panelLeftMargin(
                this,
                findViewById<RootFrameLayout>(R.id.root_layout).width,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.left,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.right
            ) ?: 0
        } else {
            0
        }

    /**
     * Always 0 in landscape or on tablet-like screens; otherwise the top entry decides, and an
     * empty stack gives 0.
     */
    internal val panelTopMargin
        get() = if (resources.isLandscape || resources.isSortOfATablet) {
            0
        } else {
            backStack.peek()?.panelTopMargin(
                this,
                findViewById<RootFrameLayout>(R.id.root_layout).height,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top,
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom
            ) ?: 0
        }

    val backStackEntries: List<BackStack.Entry> get() = backStack.entries

    val backStackSize: Int get() = backStack.entries.size

    /**
     * Returns early during maintenance, in the Login or ProfileSelector modes, and when logged out
     * (except for AddFriends). Otherwise it subscribes to the profile for the lifetime of the UI.
     * Each profile value may start onboarding, and each error shows a popup.
     */
    private fun getProfileIfNeeded(forceUpdate: Boolean = false) {
        if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.MAINTENANCE)
            || presentationInfo == PresentationInfo.Login
            || presentationInfo == PresentationInfo.ProfileSelector
            || (!SupercellId.sharedServices.isLoggedIn && presentationInfo != PresentationInfo.AddFriends)
        ) {
            return
        }

        // forceUpdate is forwarded as the skipIntro argument of showOnboardingIfNeeded.
        SupercellId.sharedServices.profile.profile.subscribeUiWith(
            this,
            { _, it -> showOnboardingIfNeeded(it, forceUpdate, false) },
            { _, it -> showErrorMessagePopup(it) }
        )
    }

    @Suppress("USELESS_CAST")
    internal fun loginFlowBackStackEntry(pendingLogin: IdLoginDetails? = null, addAccountEnabled: Boolean = false) = when {
        SupercellId.sharedServices.configuration.isYoungPlayer() -> {
            YoungPlayerLoginFlowFragment.BackStackEntry(pendingLogin, addAccountEnabled) as BackStack.Entry
        }
        else -> {
            LoginFlowFragment.BackStackEntry(pendingLogin, addAccountEnabled) as BackStack.Entry
        }
    }

    @Suppress("USELESS_CAST")
    internal fun registerFlowBackStackEntry(pendingRegistration: IdPendingRegistration? = null) = when {
        SupercellId.sharedServices.configuration.isYoungPlayer() -> {
            YoungPlayerRegisterFlowFragment.BackStackEntry(pendingRegistration) as BackStack.Entry
        }
        else -> RegisterFlowFragment.BackStackEntry(pendingRegistration)
    }

    /**
     * Used when restoring from saved state, where no enter animation runs. It performs the same
     * post-layout reveal and sizing as animatePanelAppearance.
     */
    private fun setupPanelHeight() {
        findViewById<RootFrameLayout>(R.id.root_layout).afterLaidOut {
            findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
            findViewById<View>(R.id.dimmer).visibility = View.VISIBLE
            updatePanelMargin()
            updateHeadSize()
        }
    }

    /**
     * Does nothing while finishing, or when onboarding is already the bottom entry, which stops
     * repeated profile emissions from restarting it. Otherwise it replaces the stack with an
     * onboarding entry that is handed the current entries.
     */
    internal fun showOnboardingIfNeeded(profile: IdProfile, skipIntro: Boolean, showInviteFriends: Boolean) {
        if (isFinishing) return
        if (backStackEntries.firstOrNull() is OnboardingFlowFragment.BackStackEntry) return

        if (profile.needsOnboarding) {
            resetTo(OnboardingFlowFragment.BackStackEntry(profile, backStackEntries, skipIntro, showInviteFriends))
        }
    }

    /**
     * Uses the authentication entry's height formula with the full root height and raw insets,
     * ignoring any panel margin.
     */
    val maxIconRainHeight: Int
        get() = AuthenticationFragment.BackStackEntry.headHeight(
            findViewById<RootFrameLayout>(R.id.root_layout).height,
            findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.top,
            findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.bottom
        )

    /**
     * Default head width for the full root width, with start and end insets swapped in RTL, plus
     * the landscape shadow width.
     */
    val maxIconRainWidth: Int
        get() {
            val systemLeft = if (ViewCompat.getLayoutDirection(findViewById(R.id.root_layout)) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.right
            } else {
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.left
            }
            val systemRight = if (ViewCompat.getLayoutDirection(findViewById(R.id.root_layout)) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.left
            } else {
                findViewById<RootFrameLayout>(R.id.root_layout).systemWindowInsets.right
            }
            return BackStack.Entry.defaultHeadWidth(
                findViewById<RootFrameLayout>(R.id.root_layout).width,
                systemLeft,
                systemRight
            ) + headExtraWidth
        }

    /**
     * Mobile landscape sizes the head's width; every other layout sizes its height. A null size,
     * which means an empty stack, leaves the layout params untouched.
     */
    internal fun updateHeadSize() {
        if (resources.isMobileLandscape) {
            headWidth?.let {
                findViewById<FrameLayout>(R.id.head).layoutParams.width = it
                findViewById<FrameLayout>(R.id.head).requestLayout()
            }
        } else {
            headHeight?.let {
                findViewById<FrameLayout>(R.id.head).layoutParams.height = it
                findViewById<FrameLayout>(R.id.head).requestLayout()
            }
        }
    }

    /**
     * Mobile landscape sets the panel's left margin. Phones in portrait set the top margin and the
     * matching corner radius. Tablet-like screens keep the layout's own margins.
     */
    internal fun updatePanelMargin() {
        if (resources.isMobileLandscape) {
            findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.leftMargin = panelLeftMargin
            findViewById<FrameLayout>(R.id.panel).requestLayout()
        } else if (!resources.isSortOfATablet) {
            findViewById<FrameLayout>(R.id.panel).marginLayoutParams?.topMargin = panelTopMargin
            headBackground.cornerRadius = headCornerRadius
            findViewById<FrameLayout>(R.id.panel).requestLayout()
        }
    }

    /**
     * Copies the current configuration, applies the configured locale, and builds a configuration
     * context from the copy. That context is wrapped with ViewPump so view inflation passes
     * through its interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::attachBaseContext called!")
            super.attachBaseContext(newBase)
            return
        }
        val loc = SupercellId.sharedServices.configuration.locale
        val configuration = newBase.resources.configuration
        val configurationWithLocale = Configuration(configuration)
        configurationWithLocale.setLocale(loc)
        val wrappedBaseContext = newBase.createConfigurationContext(configurationWithLocale)

        super.attachBaseContext(ViewPumpContextWrapper.wrap(wrappedBaseContext))
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun backAction() {
        hideKeyboard()

        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    /**
     * While a back-stack transition runs, every touch is reported as consumed and reaches no view.
     * Otherwise the event goes to doDispatchTouchEvent before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (backStack.transitionInProgress) return true
        doDispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Zero transition resources suppress the window animation; the visible exit is the fade run by
     * dismissAnimator.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The isFinishing guard stops a second call from restarting the fade; finish runs when the
     * animation ends.
     */
    fun finishWithAnimation() {
        if (isFinishing) return
        hideKeyboard()
        dismissAnimator.start()
    }

    val bodyDimmer: View
        get() = findViewById(R.id.body_dimmer)

    /**
     * Built once on first use; it fades the root layout from opaque to transparent and then calls
     * finish.
     */
    private val dismissAnimator by lazy {
        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(findViewById<View>(R.id.root_layout), View.ALPHA, 1f, 0f))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish()
                }
            })
        }
    }

    /**
     * Always true outside mobile landscape, because panelLeftMargin is 0 there.
     */
    val currentPanelIsFullscreen: Boolean
        get() = panelLeftMargin == 0

    /**
     * Read fresh from the remote configuration on every call, so each navigation call sees the
     * current flag.
     */
    internal val maintenanceMode: Boolean
        get() = SupercellId.getRemoteConfigurationBoolean(RemoteConfigurationKey.MAINTENANCE)

    /**
     * During maintenance, an entry that is not allowed is replaced by the maintenance screen
     * instead.
     */
    fun replace(entry: BackStack.Entry) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            backStack.replace(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.replace(entry)
        }
    }

    /**
     * Clearing presentationInfo first makes the rebuilt stack depend only on the account state;
     * the profile is then fetched again.
     */
    fun reset(forceUpdate: Boolean) {
        presentationInfo = null
        val entries = createBackstackEntries()
        resetTo(*entries)
        getProfileIfNeeded(forceUpdate)
    }

    /**
     * Each entry not allowed during maintenance becomes a maintenance entry, and adjacent ones
     * collapse into one. Example with maintenance on: [A ok, B no, C no, D ok] becomes [A, M, D],
     * while [B no, A ok, C no] becomes [M, A, M].
     */
    fun resetTo(vararg stack: BackStack.Entry) {
        var newStack = arrayOf<BackStack.Entry>()
        stack.forEach {
            if (maintenanceMode && !it.isShownOnMaintenanceMode) {
                if (newStack.lastOrNull() !is MaintenanceModeFragment.BackStackEntry) {
                    newStack += MaintenanceModeFragment.BackStackEntry()
                }
            } else {
                newStack += it
            }
        }
        backStack.resetTo(*newStack)
    }

    /**
     * Does nothing if the stack is empty or the top fragment is not a BaseFragment found by its
     * tag. Otherwise that fragment may handle back itself; only if it declines does backAction
     * run.
     */
    override fun onBackPressed() {
        val topBackStackEntry = backStack.peek() ?: return

        val topFragment = supportFragmentManager.findFragmentByTag(topBackStackEntry.bodyFragmentTag) as? BaseFragment
            ?: return

        if (!topFragment.handleBackAction()) {
            backAction()
        }
    }

    /**
     * Registers this instance before anything else, so any earlier instance is finished.
     * presentationInfo must be set before createBackstackEntries runs, and initialize runs after
     * the stack is constructed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setCurrentInstance(this)
        super.onCreate(savedInstanceState)
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::onCreate called!")
            SupercellId.dismissWithoutAnimation(this)
            return
        }
        setContentView(R.layout.activity_main)

        // Shows the environment label when production mode is off.
        if (!SupercellId.sharedServices.configuration.productionScidEnabled) {
            findViewById<TextView>(R.id.envTextView).visibility = View.VISIBLE
        }

        ViewCompat.setBackground(findViewById(R.id.head_background), headBackground)

        // Panel layout changes are forwarded to the root layout's own listener.
        findViewById<FrameLayout>(R.id.panel).addOnLayoutChangeListener(findViewById<RootFrameLayout>(R.id.root_layout).layoutChangeListener)
        findViewById<FrameLayout>(R.id.head).addOnLayoutChangeListener(headLayoutChangeListener)
        // The requested orientation is not applied on API 26
        if (intent.hasExtra(ORIENTATION) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = intent.getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Mobile landscape hides the status bar and pans for the keyboard; other layouts resize
        // the window for it.
        if (resources.isMobileLandscape) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // The saved state wins over the intent extra, so a recreated activity keeps the mode it
        // had.
        presentationInfo = savedInstanceState?.getParcelable<PresentationInfo>(INFO) ?: intent.getParcelableExtra(INFO)
        backStack = savedInstanceState?.getBackStack(this, supportFragmentManager, ::animatePanelChange)
            ?: BackStack(this, supportFragmentManager, ::animatePanelChange, *createBackstackEntries())
        backStack.initialize()

        // When the bundle is non-null, run returns Unit, which is non-null, so the elvis branch
        // with the enter animation runs only on a fresh start.
        savedInstanceState?.run {
            setupPanelHeight()
        } ?: run {
            backStack.animateEnter()
            animatePanelAppearance()
        }

        getProfileIfNeeded()

        // Delivers remote configuration updates on the UI thread; the subscription is removed in
        // onDestroy.
        SupercellId.remoteConfiguration?.onNextUi(remoteConfigurationListener)

        // Extends the head past the right edge by the shadow width. A negative margin and matching
        // extra padding keep the content where it was, and the background's margin keeps the drawn
        // area inside the panel.
        if (headExtraWidth > 0) {
            findViewById<FrameLayout>(R.id.head).run {
                marginLayoutParams?.rightMargin = -headExtraWidth
                setPadding(paddingLeft, paddingTop, paddingRight + headExtraWidth, paddingBottom)
            }
            findViewById<View>(R.id.head_background).run {
                marginLayoutParams?.rightMargin = headExtraWidth
            }
        }

        // Moves the body up over the head by the overdraw amount, and adds equal top padding so
        // its content does not move.
        if (bodyExtraHeight > 0) {
            findViewById<FrameLayout>(R.id.body).run {
                marginLayoutParams?.topMargin = -bodyExtraHeight
                setPadding(paddingLeft, paddingTop + bodyExtraHeight, paddingRight, paddingBottom)
            }
        }

        // Safe-called because the close button may be absent from the inflated layout.
        findViewById<View>(R.id.close_panel)?.setOnClickListener { SupercellId.dismiss() }

        if (resources.isMobileLandscape) {
            findViewById<RootFrameLayout>(R.id.root_layout).addOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        }
    }

    override fun onDestroy() {
        SupercellId.remoteConfiguration?.unsubscribeOnNext(remoteConfigurationListener)
        // Looked up as nullable because onCreate can return before setContentView.
        findViewById<RootFrameLayout?>(R.id.root_layout)?.removeOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        doOnKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Both values are read back in onCreate to rebuild the same stack.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(INFO, presentationInfo)
        outState.putBackStack(backStack)
        super.onSaveInstanceState(outState)
    }

    /**
     * Syncs the head drawable with the top entry without animating, passing false. Icon rain runs
     * only when system animations are enabled and the entry asks for it, and the blue gradient
     * defaults to shown when the stack is empty.
     */
    override fun onStart() {
        SupercellId.onWindowClientStart()

        val topMostEntry = backStack.peek()

        headBackground.iconRainAnimating = (areSystemAnimationsEnabled
                    && topMostEntry?.shouldHeadShowIconRain(this) ?: false)
        headBackground.setShowBlueGradient(topMostEntry?.shouldHeadShowBlueGradient(this) ?: true, false)
        headBackground.setBackgroundImageSrcKey(topMostEntry?.headBackgroundImageSrcKey(this), false)

        super.onStart()
    }

    /**
     * During maintenance, a disallowed entry pushes the maintenance screen instead, and nothing is
     * pushed if that screen is already on top.
     */
    fun push(entry: BackStack.Entry, backStackTransitionCoordinator: BackStack.TransitionCoordinator? = null) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            if (backStack.peek() is MaintenanceModeFragment.BackStackEntry) return
            backStack.push(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.push(entry, backStackTransitionCoordinator)
        }
    }

    override fun onStop() {
        // Stops icon rain while the UI is not visible; onStart re-evaluates it.
        headBackground.iconRainAnimating = false
        SupercellId.onWindowClientStop()
        super.onStop()
    }

    fun showCustomViewPopup(
        @LayoutRes layoutRes: Int,
        titleKey: String,
        textKey: String,
        buttonKey: String,
        onViewCreated: ((dialog: CustomDialogFragment, contentView: View) -> Unit)? = null,
        onButtonClicked: (() -> Unit)? = null,
        onDismiss: ((dialog: BaseDialogFragment) -> Unit)? = null
    ): CustomDialogFragment {
        // Shown under the default popup tag, so it replaces any open popup; the instance is
        // returned so the caller can keep a handle to it.
        val dialogFragment = CustomDialogFragment.newInstance(layoutRes, titleKey, textKey, buttonKey)
        dialogFragment.onViewCreatedListener = onViewCreated
        dialogFragment.onButtonClickListener = onButtonClicked
        dialogFragment.onDismissListener = onDismiss

        showPopupDialog(dialogFragment)

        return dialogFragment
    }

    fun showDonateConfirmPopup(game: String, friend: String, analyticsName: String, okCallback: () -> Unit) {
        // The heading key includes the game name, and the friend's name is substituted into the
        // title. The callback runs only on confirm.
        val dialogFragment = ConfirmDialogFragment.Builder("account_friend_profile_dialog_donate_${game}_confirmation_heading", "account_friend_profile_dialog_donate_confirmation_ok", "account_friend_profile_dialog_donate_confirmation_cancel")
            .titleReplacement("friend" to friend)
            .build()

        dialogFragment.onConfirmListener = { okCallback() }
        showPopupDialog(dialogFragment)
    }

    fun showErrorMessagePopup(error: Exception, onDismiss: ((dialog: BaseDialogFragment) -> Unit)? = null) {
        // Logs the full stack trace before reducing the exception to a NormalizedError.
        Log.w("SCID", "Showing error message caused by: " + Log.getStackTraceString(error))
        showErrorMessagePopup(NormalizedError.from(error), onDismiss)
    }

    fun showErrorMessagePopup(error: String, onDismiss: ((dialog: BaseDialogFragment) -> Unit)? = null) {
        showErrorMessagePopup(NormalizedError.parse(error), onDismiss)
    }

    /**
     * Error and message popups share the errorDialog tag, so a new one replaces the visible one
     * without touching popups under the default tag.
     */
    private fun showErrorMessagePopup(error: NormalizedError, onDismiss: ((dialog: BaseDialogFragment) -> Unit)?) {
        val dialogFragment = ErrorDialogFragment.newInstance(error)
        dialogFragment.onDismissListener = onDismiss

        showPopupDialog(dialogFragment, "errorDialog")
    }

    fun showMessagePopup(titleKey: String, textKey: String, buttonKey: String, onDismiss: (BaseDialogFragment.() -> Unit)? = null) {
        val dialogFragment = InfoTextAndButtonDialogFragment.newInstance(titleKey, textKey, buttonKey)
        dialogFragment.onDismissListener = onDismiss

        showPopupDialog(dialogFragment, "errorDialog")
    }

    /**
     * Skips showing once the state is saved, because committing a transaction then would throw
     * IllegalStateException. Any fragment under the same tag is removed in the same transaction,
     * so at most one dialog exists per tag.
     */
    fun showPopupDialog(dialogFragment: BaseDialogFragment, tag: String = "popupDialog") {
        if (supportFragmentManager.isStateSaved) {
            Log.w(MainActivity::class.java.canonicalName, "Cannot show popup dialog because state is already saved")
            return
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val currentPopupDialogFragment = supportFragmentManager.findFragmentByTag(tag)
        if (currentPopupDialogFragment != null) {
            fragmentTransaction.remove(currentPopupDialogFragment)
        }
        dialogFragment.show(fragmentTransaction, tag)
    }

    /**
     * Weak keys act as a weak set, and the Int values carry no meaning. A listener that is no
     * longer referenced elsewhere drops out on its own.
     */
    private val dialogDismissListeners = WeakHashMap<DialogDismissListener, Int>()

    private val imageCroppedListeners = WeakHashMap<ImageCroppedListener, Int>()

    fun registerDialogDismissListener(listener: DialogDismissListener) {
        dialogDismissListeners[listener] = 0
    }

    fun unregisterDialogDismissListener(listener: DialogDismissListener) {
        if (dialogDismissListeners.containsKey(listener)) {
            dialogDismissListeners.remove(listener)
        }
    }

    /**
     * Notifies every registered listener, in no defined order.
     */
    fun infoDialogDismissed(dialog: BaseDialogFragment) {
        dialogDismissListeners.forEach { (listener) ->
            listener.dialogDismissed(dialog)
        }
    }

    fun registerImageCroppedListener(listener: ImageCroppedListener) {
        imageCroppedListeners[listener] = 0
    }

    fun unregisterImageCroppedListener(listener: ImageCroppedListener) {
        if (imageCroppedListeners.containsKey(listener)) {
            imageCroppedListeners.remove(listener)
        }
    }

    /**
     * Passes the same bitmap to every registered crop listener.
     */
    fun imageCropped(bitmap: Bitmap) {
        imageCroppedListeners.forEach { (listener) ->
            listener.imageCropped(bitmap)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Any of the listed trim levels drops cached image assets; other levels change nothing
        // here.
        when (level) {
            TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW,
            TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_UI_HIDDEN,
            TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE -> {
                SupercellId.clearImageAssetsFromMemoryCache()
            }
        }
    }

    companion object {
        const val TutorialUrl = "https://youtu.be/VymLtGx_itc"
        private const val ORIENTATION = "ORIENTATION"
        const val INFO = "INFO"

        /**
         * Weak, so a finished activity is not held in memory by this static field.
         */
        private var _currentInstance: WeakReference<MainActivity>? = null

        /**
         * Finishes the previous instance when it differs from the new one; passing null only
         * clears the reference.
         */
        private fun setCurrentInstance(value: MainActivity?) {
            _currentInstance?.get()?.takeUnless { it == value }?.finish()
            _currentInstance = value?.let { WeakReference(it) }
        }

        /**
         * Null when there is no live instance or the current one is finishing.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val currentInstance: MainActivity?
            get() = _currentInstance?.get()?.takeUnless { it.isFinishing }

        @JvmStatic
        internal fun getIntent(activity: Activity, info: PresentationInfo?): Intent {
            return Intent(activity, MainActivity::class.java).apply {
                putExtra(ORIENTATION, activity.requestedOrientation)
                putExtra(INFO, info)
            }
        }
    }

}
