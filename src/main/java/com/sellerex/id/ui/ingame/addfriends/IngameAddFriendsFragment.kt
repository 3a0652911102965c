/*
 * Builds the in-game add-friends screen, which shows the player's name, avatar, QR code and a
 * friend-request badge, plus buttons for QR-code info, scanning a code, sharing an invite link and
 * opening friend requests. Two listener lambdas are subscribed to the shared profile and friends
 * streams in onAttach and removed in onDetach. onViewCreated calls both once with the current
 * state, so the views are filled before the next update arrives. The nested BackStackEntry picks
 * the head and navigation fragments and the panel sizes from landscape mode and from whether the
 * entry is last on the back stack.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ProfileLandscapeHeadFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.Either
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.canShowScanCode
import com.sellerex.id.util.dp
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.util.frameOnScreen

class IngameAddFriendsFragment : BaseFragment() {
    /**
     * Runs only while the fragment is added, and does nothing when the profile data or its profile
     * is null.
     */
    private val onProfileChange: (ProfileData?) -> Unit = {
        if (isAdded) {
            val profile = it?.profile
            if (profile != null) {
                view?.findViewById<MyAvatarView>(R.id.profile_image)?.setProfileImage(profile.image)

                // The name falls back in order: profile name, then the shared email, then a
                // hashtag code made from the scid, then the app account name.
                view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.text = profile.name
                    ?: SupercellId.sharedServices.email
                    ?: profile.account.scid?.let { HashTagCodeGenerator.toCode(it) }
                    ?: profile.account.appAccount?.account

                // The bitmap is fetched only when a QR URL exists, and successUiWith hands it,
                // together with this fragment, to QrCodeSetter.setQrCode.
                profile.qrCodeURL?.let { qrCodeURL ->
                    NetworkUtil.getBitmap(qrCodeURL)?.successUiWith(this, QrCodeSetter::setQrCode)
                }
            }
        }
    }

    private object QrCodeSetter {
        fun setQrCode(fragment: IngameAddFriendsFragment, bitmap: Bitmap) {
            // requireView throws if the fragment has no view at that moment.
            fragment.requireView().findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
        }
    }

    /**
     * The count is taken from the left (success) side of the Either. A null state or an error
     * gives 0, which hides the badge. For example, 3 received invites make the badge visible with
     * the text "3" and give the icon a 4 dp end margin.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        val requestCount = it?.left?.receivedInvites?.size ?: 0
        view?.findViewById<TextView>(R.id.friend_requests_notification)?.apply {
            visibility = if (requestCount > 0) View.VISIBLE else View.GONE
            text = requestCount.toString()
        }
        view?.findViewById<ImageView>(R.id.add_friends_friend_requests_icon)?.let { iconView ->
            val margin = if (requestCount > 0) 4.dp.roundToInt() else 0
            // The margin-changed params are reassigned to layoutParams so the new margin is
            // applied.
            iconView.layoutParams = iconView.marginLayoutParams?.apply {
                // marginEnd exists only from API 17. Older versions set rightMargin instead.
                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = margin
                } else {
                    rightMargin = margin
                }
            }
        }
    }

    /**
     * Keeps repeated taps from opening a second share chooser. It is set when the chooser starts
     * and cleared in onResume, which runs when the user comes back from it.
     */
    private var showingChooser = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each subscription uses the same lambda instance that onDetach later unsubscribes, so
        // these listeners must stay fixed fields and not new lambdas.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)

    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
    }

    override fun onResume() {
        super.onResume()

        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("In-Game - Invite Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Guests get the game's app icon next to their name. Signed-in users get the account icon.
        val isGuest = !SupercellId.sharedServices.isLoggedIn

        requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.let { textView ->
            val textViewRef = WeakReference(textView)
            SupercellId.sharedServices.localAssets.getDrawable(if (isGuest) "AppIcon_${SupercellId.sharedServices.configuration.game}.png" else "AccountIcon.png") { drawable, _ ->
                textViewRef.get()?.let { textView ->
                    val scale = TypedValue().apply {
                        // The scale is read as a float from an integer resource. With a scale of
                        // 1.0, the icon bounds are 29×29 dp for guests and 32×29 dp for accounts.
                        textView.context.resources.getValue(R.integer.id_icon_scale, this, true)
                    }.float
                    val bitmapDrawable =
                        (drawable as? BitmapDrawable)?.let { BitmapDrawable(textView.context.resources, it.bitmap) }
                    bitmapDrawable?.setBounds(
                        0,
                        0,
                        if (isGuest) (29.dp * scale).roundToInt() else (32.dp * scale).roundToInt(),
                        (29.dp * scale).roundToInt()
                    )
                    // The compound drawable is applied only after the text view has been laid out.
                    textView.afterLaidOut {
                        TextViewCompat.setCompoundDrawablesRelative(textView, bitmapDrawable, null, null, null)
                    }
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.my_code_info_button)?.apply {
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "My QR code info")
                mainActivity?.showMyCodeInfoDialogPopup(it)
            }
        }

        // A null result from canShowScanCode counts as false, which hides the scan row.
        if (view.context.canShowScanCode == true) {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Scan QR code")
                mainActivity?.push(ScanCodeFragment.BackStackEntry())
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).isVisible = false
        }

        requireView().findViewById<LinearLayout>(R.id.share_invite).setOnClickListener {
            if (!showingChooser) {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Share invite")
                // Without a universal link, the click is tracked but nothing opens and the guard
                // flag stays false.
                val universalLink = SupercellId.sharedServices.profile.state?.profile?.universalLink
                if (universalLink != null) {
                    showingChooser = true
                    mainActivity?.let { mainActivity ->
                        ShareCompat.IntentBuilder.from(mainActivity)
                            .setType("text/plain")
                            .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                            .setText(universalLink)
                            .startChooser()
                    }
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.friend_requests).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Friend requests")
            mainActivity?.push(IngameFriendRequestsFragment.BackStackEntry())
        }

        // These two calls fill the views from the current state, because the subscriptions only
        // deliver later changes.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
        SupercellId.sharedServices.friends.friends
    }

    class HeadFragment : NavigationBaseFragment() {
        companion object {
            /**
             * The set of view ids on the head that are shared between screens.
             */
            @JvmField
            val sharedElements: Set<Int> = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The title and separator are assigned as transition views before the base
            // onViewCreated runs.
            transitionViews = listOf(
                    requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                    requireView().findViewById<View>(R.id.ingame_head_separator)
            )
            super.onViewCreated(view, savedInstanceState)
        }
    }

    class BackStackEntry() : BackStack.Entry() {
        override val slideOnEnter = true
        override val bodyFragmentClass: Class<out BaseFragment> = IngameAddFriendsFragment::class.java
        /**
         * Phones in landscape reuse the profile landscape head. Other cases use this screen's own
         * HeadFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            if (mainActivity.resources.isMobileLandscape) ProfileLandscapeHeadFragment::class.java else HeadFragment::class.java
        /**
         * Four cases: landscape and not last on the stack gives LandscapeBack; landscape and last
         * gives LandscapeClose; portrait and not last gives LightBack; portrait and last gives
         * LightNavigation.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (mainActivity.backStackEntries.last() != this && mainActivity.resources.isMobileLandscape) {
                LandscapeBackNavigationFragment::class.java
            } else {
                if (mainActivity.resources.isMobileLandscape) {
                    LandscapeCloseNavigationFragment::class.java
                } else if (mainActivity.backStackEntries.last() != this) {
                    LightBackNavigationFragment::class.java
                } else {
                    LightNavigationFragment::class.java
                }
            }
        /**
         * For example, with a 20 px top margin at density 2, the result is 20 + 136 = 156 px.
         */
        override fun headHeight(mainActivity: MainActivity, availableHeight: Int, headTopMargin: Int, headBottomMargin: Int): Int {
            // The head is 68 dp taller than the top margin.
            return headTopMargin + 68.dp.roundToInt()
        }
        /**
         * Width and left margin are delegated to the profile landscape head's calculations, so
         * both screens place the head and panel the same way.
         */
        override fun headWidth(mainActivity: MainActivity, parentWidth: Int, parentHeight: Int, distanceFromFrontStack: Int): Int {
            return ProfileLandscapeHeadFragment.headWidth(parentWidth, parentHeight, distanceFromFrontStack)
        }
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) = false
        override fun panelLeftMargin(mainActivity: MainActivity, parentWidth: Int, parentHeight: Int, distanceFromFrontStack: Int): Int {
            return ProfileLandscapeHeadFragment.panelLeftMargin(parentWidth, parentHeight, distanceFromFrontStack)
        }
        override fun panelTopMargin(mainActivity: MainActivity, parentWidth: Int, parentHeight: Int, distanceFromFrontStack: Int): Int {
            // Narrow parents get no top margin. At density 2, the threshold is 1200 px: a 1000 px
            // width gives 0, and a 1400 px width gives 140.
            return if (parentWidth < 600.dp.roundToInt()) {
                0
            } else {
                (parentWidth * 0.1f).roundToInt()
            }
        }

        override fun describeContents() = 0

        /**
         * The entry carries no fields, so nothing is written to the parcel and createFromParcel
         * simply builds a new entry.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}

/**
 * Opens the my-code info popup anchored at the tapped view's on-screen frame and tells it whether
 * the layout is mobile landscape.
 */
fun MainActivity.showMyCodeInfoDialogPopup(view: View) =
    showPopupDialog(
        InfoDialogFragment.newInstance(
            view.frameOnScreen,
            R.layout.my_code_info_dialog_content,
            resources.isMobileLandscape
        )
    )
