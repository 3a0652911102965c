/*
 * Hosts a four-page registration flow (intro, email, PIN, done) and keeps the email and marketing
 * choice across recreation. BackStackEntry carries an optional pending registration, whose email
 * and marketing flag are written into the body fragment's arguments. onCreate reads those values
 * back, preferring saved state, and on first creation onActivityCreated jumps to the PIN page when
 * the email is non-empty. The entry is Parcelable and writes only the pending registration.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.viewpager.widget.FlowPager

import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity

internal class RegisterFlowFragment : FlowFragment() {
    companion object {
        private const val EMAIL = "email"
        private const val ACCEPT_MARKETING = "acceptMarketing"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins outright: if it exists but lacks the key, email is null rather than the
        // argument value.
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
        // getBoolean on a non-null bundle returns false when the key is missing, so saved state
        // always decides. Arguments are used only without saved state, and the flag defaults to
        // false when neither bundle exists.
        acceptMarketing = (savedInstanceState?.getBoolean(ACCEPT_MARKETING) ?: arguments?.getBoolean(ACCEPT_MARKETING)) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null email is not written, and onCreate reads the missing key back as null.
        email?.let { outState.putString(EMAIL, it) }
        outState.putBoolean(ACCEPT_MARKETING, acceptMarketing)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An email handed in through the arguments skips straight to the PIN page
        if (savedInstanceState == null) {
            val email = arguments?.getString(EMAIL)?.takeIf { it.isNotEmpty() }
            if (email != null) {
                requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 2
            }
        }
    }

    var email: String? = null
    var acceptMarketing = false

    data class BackStackEntry(val pendingRegistration: IdPendingRegistration? = null) : FlowFragment.BackStackEntry() {
        override val bodyFragmentClass: Class<out BaseFragment> = RegisterFlowFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override fun newHeadFragment(mainActivity: MainActivity) =
            FlowFragment.HeadFragment.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3"
            )

        override fun newBodyFragment(mainActivity: MainActivity) =
            super.newBodyFragment(mainActivity).apply {
                // Arguments are added only for a non-null pending registration, merged into any
                // bundle super already set rather than replacing it.
                if (pendingRegistration != null) {
                    arguments = (arguments ?: Bundle()).apply {
                        putString(EMAIL, pendingRegistration.email)
                        putBoolean(ACCEPT_MARKETING, pendingRegistration.acceptMarketing)
                    }
                }
            }

        override val slideOnEnter = false

        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdPendingRegistration::class.java.classLoader)
        )

        /**
         * Writes just pendingRegistration, matching the single readParcelable in the parcel
         * constructor. A null parcel writes nothing.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            if (parcel != null) {
                parcel.writeParcelable(pendingRegistration, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry(parcel)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This order fixes the page indices, and index 2 must stay the PIN page for the jump in
     * onActivityCreated.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(IntroPageFactory, EmailPageFactory, PinPageFactory, DonePageFactory)
}
