/*
 * Hosts the onboarding pages in a pager and reads its settings from the current back stack entry:
 * profile, follow-up entries, skip-intro and invite-friends flags. The page list is built once
 * from factories, and its order gives the indices used to pick the start page. Each page's move
 * forward goes through moveToNext, which advances the pager until the last page. From the last
 * page it hands control back to the main activity by resetting the back stack. The entry is
 * parcelled so these settings can be restored.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.KParcelable
import kotlinx.coroutines.CompletableDeferred

class OnboardingFlowFragment : FlowFragment() {

    /**
     * Each of these getters reads the current entry at call time and yields null when no
     * BackStackEntry of this type is found.
     */
    private val backStackEntries
        get() = backStackEntry<BackStackEntry>()?.backStackEntries
    private val profile: IdProfile?
        get() = backStackEntry<BackStackEntry>()?.profile
    private val skipOnboardingIntro
        get() = backStackEntry<BackStackEntry>()?.skipIntro
    private val showInviteFriends
        get() = backStackEntry<BackStackEntry>()?.showInviteFriends

    /**
     * Computed once on first access. A missing or empty profile name falls back
     * to the validated game account nickname.
     */
    val initialName by lazy {
        profile?.name
            ?.takeIf { it.isNotEmpty() }
            ?.let { CompletableDeferred(it) }
            ?: SupercellId.sharedServices.validatedGameAccountNickname
    }

    val avatar: String?
        get() = profile?.avatarImage

    override fun moveToNext() {
        // The last index is 2 without the invite page and 3 with it, since fragments holds three
        // or four factories; view!! throws if the view is gone.
        if (view!!.findViewById<FlowPager>(R.id.flowPager).currentItem == fragments.size - 1) {
            // last page: replace the back stack with the stored entries, or the profile when there are none
            mainActivity?.resetTo(
                *(backStackEntries ?: listOf(ProfileFragment.BackStackEntry())).toTypedArray()
            )
        } else {
            // Not yet on the last page, so the base flow advances the pager.
            super.moveToNext()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Start page: a non-empty profile name jumps to index 2, past intro and nickname;
        // otherwise a skipIntro of exactly true starts at index 1; null or false keeps index 0.
        if (!profile?.name.isNullOrEmpty()) {
            view!!.findViewById<FlowPager>(R.id.flowPager).currentItem = 2
        } else if (skipOnboardingIntro == true) {
            view!!.findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    /**
     * Lazy, so the flags are read once, from whichever entry is current on first access.
     */
    override val fragments: Array<() -> FlowPageFragment> by lazy {
        // the invite friends page is only added when requested
        listOfNotNull<() -> FlowPageFragment>(
            IntroPageFactory,
            NicknamePageFactory,
            ProfileImagePageFactory,
            InviteFriendsPageFactory.takeIf { showInviteFriends == true }
        ).toTypedArray()
    }

    /**
     * Carries the flow's settings on the back stack; the fields must be written and read in the
     * same order.
     */
    data class BackStackEntry(
        val profile: IdProfile,
        val backStackEntries: List<BackStack.Entry>,
        val skipIntro: Boolean,
        val showInviteFriends: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {

        /**
         * Reads profile, entry list and two flag bytes in writeToParcel's order; the !! throws
         * when no profile was written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable<IdProfile>(IdProfile::class.java.classLoader)!!,
            ArrayList<BackStack.Entry>().apply { parcel.readList(this, BackStack.Entry::class.java.classLoader) },
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        /**
         * The third key is null unless showInviteFriends is set, so the head matches whether the
         * invite page is present.
         */
        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment =
            HeadFragment.newInstance(
                "onboarding_top_area_nickname",
                "onboarding_top_area_avatar",
                "onboarding_top_area_add_friends".takeIf { showInviteFriends },
                false
            )

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val bodyFragmentClass: Class<out BaseFragment> = OnboardingFlowFragment::class.java

        override val slideOnEnter = false

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeList(backStackEntries)
            // Each flag is one byte, 1 or 0; the reader counts any non-zero byte as true.
            dest.writeByte(if (skipIntro) 1 else 0)
            dest.writeByte(if (showInviteFriends) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            /**
             * JvmField makes CREATOR a static field, where the Android parcel machinery looks for
             * it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
