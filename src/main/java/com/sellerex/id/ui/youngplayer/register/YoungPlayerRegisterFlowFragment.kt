/*
 * Hosts a four-page young player registration flow: intro, enter email, enter PIN and done. The
 * nested BackStackEntry builds the head fragment with three progress step keys and the body
 * fragment, copies an optional pending registration's email into the body's arguments, and parcels
 * that registration. The flow fragment keeps the email in a field that its pages read and write.
 * That field is restored in onCreate and saved again in onSaveInstanceState. On first creation
 * with a non-empty email argument, the pager jumps straight to the PIN page.
 */
package com.sellerex.id.ui.youngplayer.register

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

class YoungPlayerRegisterFlowFragment : FlowFragment() {
    data class BackStackEntry(
        val pendingRegistration: IdPendingRegistration? = null
    ) : FlowFragment.BackStackEntry() {

        /**
         * Reads back exactly what writeToParcel writes, so a null pending registration round-trips
         * as null.
         */
        constructor(parcel: Parcel) : this(
            pendingRegistration = parcel.readParcelable(IdPendingRegistration::class.java.classLoader)
        )

        override val slideOnEnter = false

        override val bodyFragmentClass: Class<out BaseFragment> = YoungPlayerRegisterFlowFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3"
            )
        }

        /**
         * Adds the email only when a pending registration exists, merging it into any arguments
         * the base class already set, so onCreate and onActivityCreated can find it under EMAIL.
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            val fragment = super.newBodyFragment(mainActivity)
            if (pendingRegistration != null) {
                val arguments = fragment.arguments ?: Bundle()
                arguments.putString(EMAIL, pendingRegistration.email)
                fragment.arguments = arguments
            }
            return fragment
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeParcelable(pendingRegistration, flags)
        }

        override fun describeContents(): Int = 0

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
     * The array order is the page order, so index 2 is the PIN page that onActivityCreated jumps
     * to.
     */
    override val fragments = arrayOf<() -> FlowPageFragment>(
        { YoungPlayerRegisterIntroPageFragment() },
        { YoungPlayerRegisterEnterEmailPageFragment() },
        { YoungPlayerRegisterEnterPinPageFragment() },
        { YoungPlayerRegisterDonePageFragment() }
    )

    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state is chosen whenever it exists, so an email set by a page survives recreation;
        // with neither bundle present, email stays null.
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs only on first creation, so after recreation the pager stays on the page it was
        // restored to.
        if (savedInstanceState == null) {
            // parse root arguments for potentially pre filled data
            val email = arguments?.getString(EMAIL)
            if (!email.isNullOrEmpty()) {
                // Index 2 is YoungPlayerRegisterEnterPinPageFragment, which skips the intro and
                // email pages when an email is already supplied.
                requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 2
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null email is not written, so on restore getString yields null rather than falling
        // back to the arguments.
        email?.let { outState.putString(EMAIL, it) }
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val EMAIL = "email"
    }
}
