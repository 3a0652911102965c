/*
 * Runs a five-page change-email flow whose details object travels in the fragment arguments and
 * saved state. A BackStackEntry holds the details, parcels them and puts them into the body
 * fragment's arguments under CHANGE_EMAIL_DETAILS. onCreate reads them back, preferring saved
 * state. On a first start, onActivityCreated opens the page that matches how far the change has
 * got. The child pages read and write the details and PIN on this fragment.
 */
package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

class ChangeEmailFlowFragment : FlowFragment() {

    companion object {
        /**
         * These keys are shared by the arguments and the saved-state bundle, so onCreate can read
         * either one with the same key.
         */
        private const val CHANGE_EMAIL_DETAILS = "changeEmailDetails"
        private const val PIN = "pin"
    }

    /**
     * Only changeEmailDetails is parcelled, so writeToParcel and the Parcel constructor must keep
     * to this single field in the same order.
     */
    data class BackStackEntry(val changeEmailDetails: IdChangeEmailDetails?) : FlowFragment.BackStackEntry(), KParcelable {

        /**
         * Passes the details class's loader so the nested Parcelable can be rebuilt. It reads back
         * the one value that writeToParcel writes.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<IdChangeEmailDetails>(IdChangeEmailDetails::class.java.classLoader))

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }

        /**
         * The header lists three progress step keys, while the body has five pages.
         */
        override fun newHeadFragment(mainActivity: MainActivity) =
            FlowFragment.HeadFragment.newInstance(
                "change_email_progress_step_1",
                "change_email_progress_step_2",
                "change_email_progress_step_3"
            )

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = ChangeEmailFlowFragment::class.java

        override val slideOnEnter: Boolean
            get() = false

        /**
         * Adds the details to any arguments the base body fragment already set, instead of
         * replacing them.
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment =
            super.newBodyFragment(mainActivity).apply {
                arguments = (arguments ?: Bundle()).apply {
                    putParcelable(CHANGE_EMAIL_DETAILS, changeEmailDetails)
                }
            }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(changeEmailDetails, flags)
        }
    }

    /**
     * Page order matters because onActivityCreated selects pages by index 0 to 3.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { ChangeEmailCurrentEmailEnterPinPageFragment() },
        { ChangeEmailEnterFutureEmailPageFragment() },
        { ChangeEmailFutureEmailEnterPinPageFragment() },
        { ChangeEmailConfirmPageFragment() },
        { ChangeEmailCompletePageFragment() }
    )

    /**
     * Set in onCreate, or onCreate throws, so it is filled before any page can read it.
     */
    lateinit var changeEmailDetails: IdChangeEmailDetails
    /**
     * Stays null until a page sets it. It survives recreation only through onSaveInstanceState.
     */
    var pin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state comes first so that details changed during the flow are not replaced by the
        // launch arguments. If neither bundle holds them, creation fails.
        changeEmailDetails = (
            if (savedInstanceState != null) savedInstanceState
            else arguments
        )?.getParcelable(CHANGE_EMAIL_DETAILS)
                ?: throw IllegalArgumentException("Missing change email details")

        pin = savedInstanceState?.getString(PIN)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // On recreation this returns early, so the start page is chosen only on first creation.
        if (savedInstanceState != null) {
            return
        }

        val changeEmailDetails = (arguments?.getParcelable(CHANGE_EMAIL_DETAILS) as? IdChangeEmailDetails)
        if (changeEmailDetails != null) {
            val flowPager = view!!.findViewById<FlowPager>(R.id.flowPager)
            // Resume the flow at the page matching how far the change has progressed
            flowPager.currentItem = when {
                // The checks run from the furthest step back. For example, a current-email token
                // with no future-email state opens page 1, while any future-email token opens page
                // 3.
                changeEmailDetails.futureEmailAuthenticationToken != null -> 3
                changeEmailDetails.futureEmailState != null -> 2
                changeEmailDetails.currentEmailAuthenticationToken != null -> 1
                else -> 0
            }
        }
    }

    /**
     * The PIN is written only when set, so a restore with no PIN gives null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(CHANGE_EMAIL_DETAILS, changeEmailDetails)

        pin?.let {
            outState.putString(PIN, it)
        }
        super.onSaveInstanceState(outState)
    }
}
