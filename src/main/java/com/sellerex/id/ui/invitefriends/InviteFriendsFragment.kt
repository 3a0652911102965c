/*
 * Runs the invite-friends screen, which shows the user's QR code, shares an invite link, opens
 * code scanning and in-game friend invites, and keeps an unseen in-game friends badge current.
 * Callbacks on the profile, client state and friends services are registered in onAttach and
 * removed in onDetach, and each one ends by refreshing the badge. onViewCreated wires the buttons
 * and then applies the current states directly. The nested BackStackEntry chooses the head and
 * navigation fragments and the head sizes from the screen configuration.
 */
package com.sellerex.id.ui.invitefriends

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.os.Parcel
import android.os.Parcelable

import androidx.core.app.ShareCompat

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ClientState
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.canShowScanCode
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.storage.ProfileData

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class InviteFriendsFragment : BaseFragment() {
    /**
     * Set when the share chooser is launched and cleared in onResume, which runs again once the
     * chooser is dismissed, so repeated taps cannot open a second chooser meanwhile.
     */
    private var showingChooser = false

    /**
     * Ignores a null profile or one without a profile object. Otherwise it loads the QR bitmap
     * from the profile's URL, if there is one, and then refreshes the badge.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { profileData ->

        // Nothing is updated while the fragment is not attached.
        if (isAdded) {

            if (profileData != null) {
                profileData.profile?.let { profile ->
                    profile.qrCodeURL?.let {
                        // The callback reaches the image through the fragment argument it is
                        // handed. If the view is gone by then, the null-safe chain skips the
                        // update.
                        NetworkUtil.getBitmap(it)?.successUiWith(this) { fragment, bitmap ->
                            fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
                        }
                    }

                    updateUnseenIngameFriendsCount(profileData)
                }
            }
        }
    }
    /**
     * Both this handler and the client state one ignore their argument and recompute the badge
     * from the current profile state, because the count comes from the shared services and not
     * from the event.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        updateUnseenIngameFriendsCount(SupercellId.sharedServices.profile.state)
    }
    private val onClientStateChanged: (ClientState?) -> Unit = {
        updateUnseenIngameFriendsCount(SupercellId.sharedServices.profile.state)
    }

    /**
     * Subscribes the stored lambda fields so that onDetach can remove these same instances. A new
     * lambda passed to unsubscribeOnNext would not match what was registered.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.clientState.onNextUi(onClientStateChanged)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    /**
     * Removes the same three callbacks that onAttach added before detaching, so no handler runs
     * for a fragment that is no longer attached.
     */
    override fun onDetach() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.clientState.unsubscribeOnNext(onClientStateChanged)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the share button after returning from the chooser.
        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("Invite Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSingleSubPageTabButton(view.findViewById(R.id.toolbar_tabs), "account_invite_friends_title")

        // The weak reference lets the localized-name callback skip the update when the fragment
        // has been collected or its view is gone, instead of holding the fragment.
        val requesterRef = WeakReference(this@InviteFriendsFragment)
        SupercellId.sharedServices.configuration.gameLocalizedName { gameName ->
            requesterRef.get()?.view?.findViewById<TextView>(R.id.invite_ingame_friends_title)?.setTextKey("account_invite_friends_ingame_title", "game" to gameName)
        }

        view.findViewById<View>(R.id.my_code_info_button)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")

            mainActivity?.let { mainActivity ->
                mainActivity.showMyCodeInfoDialogPopup(it)
            }
        }

        // The scan button is hidden when scanning cannot be offered.
        if (view.context.canShowScanCode) {
            view.findViewById<View>(R.id.scan_friends_code).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Scan QR code")

                mainActivity?.push(ScanCodeFragment.BackStackEntry())
            }
        } else {
            view.findViewById<View>(R.id.scan_friends_code).visibility = View.GONE
        }

        view.findViewById<View>(R.id.share_invite).setOnClickListener {
            // Drops taps while a chooser opened from here is still showing.
            if (showingChooser) return@setOnClickListener
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Share invite")

            // With no universal link nothing is shared and the flag stays false. The chooser title
            // falls back to an empty string when the localized text is missing.
            SupercellId.sharedServices.profile.state?.profile?.universalLink?.let { universalLink ->
                showingChooser = true

                mainActivity?.let {
                    ShareCompat.IntentBuilder.from(it)
                        .setType("text/plain")
                        .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                        .setText(universalLink)
                        .startChooser()
                }
            }
        }

        // The in-game invite row only works when the feature is enabled, and it is hidden
        // otherwise.
        if (SupercellId.isIngameFriendsEnabled) {
            view.findViewById<View>(R.id.invite_ingame_friends).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Invite in-game friends")
                mainActivity?.push(IngameFriendsFragment.BackStackEntry())
            }
        } else {
            view.findViewById<View>(R.id.invite_ingame_friends).visibility = View.GONE
        }

        // The current states are applied directly, so the QR code and badge are filled in without
        // waiting for the next change.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
    }

    /**
     * Needs a non-null profile and an attached fragment. A count of 3 shows the badge with "3",
     * and 0 hides it, although the text is still set.
     */
    private fun updateUnseenIngameFriendsCount(profileData: ProfileData?) {
        if (profileData != null && isAdded) {
            val count = SupercellId.sharedServices.unseenInGameFriendsCount

            view?.findViewById<TextView>(R.id.invite_ingame_friends_notification)?.apply {
                visibility = if (count > 0) View.VISIBLE else View.GONE
                text = count.toString()
            }
        }
    }

    /**
     * The entry carries no state: it writes nothing to the parcel, and createFromParcel just
     * builds a new one.
     */
    class BackStackEntry : BackStack.Entry() {
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        /**
         * Mobile landscape is checked first, so a small screen in landscape still gets the
         * landscape head.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                mainActivity.resources.isMobileLandscape -> ProfileLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }

        override fun headHeight(
            mainActivity: MainActivity,
            availableHeight: Int,
            headTopMargin: Int,
            headBottomMargin: Int
        ): Int {
            // The height is the narrow or wide head height, rounded, plus the top margin. For
            // example, 120.6 rounds to 121, and a top margin of 8 gives 129.
            val height = if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight
            } else {
                HeadFragments.wideHeight
            }

            val top = height.roundToInt()

            return top + headTopMargin
        }

        override fun headWidth(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            spacing: Int
        ): Int {
            // Width is delegated to the landscape profile head's calculation, the same source
            // panelLeftMargin uses.
            return ProfileLandscapeHeadFragment.headWidth(windowWidth, windowHeight, spacing)
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // Landscape phones get the landscape back navigation, and every other configuration
            // gets the standard one.
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeBackNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun panelLeftMargin(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            spacing: Int
        ): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(windowWidth, windowHeight, spacing)
        }

        /**
         * The blue gradient shows in every configuration except mobile landscape.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override val bodyFragmentClass: Class<out BaseFragment> = InviteFriendsFragment::class.java
        override val slideOnEnter: Boolean = true
    }
}
