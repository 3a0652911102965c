/*
 * Runs a five-page young player login flow in a pager and holds the state its pages share: the
 * connected system, the login details, the PIN and the bound flag. onCreate restores the login
 * details from saved state, or else from the fragment arguments. On first creation,
 * onActivityCreated then moves the pager past the intro page if an email is already known.
 * BackStackEntry creates this fragment with the login details in its arguments, and it writes
 * itself to a Parcel.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.util.KParcelable

internal class YoungPlayerLoginFlowFragment : FlowFragment() {

    companion object {

        private const val LOGIN_DETAILS = "loginDetails"
        private const val PIN = "pin"
        private const val BOUND = "bound"
    }

    var system: IdConnectedSystem? = null

    /**
     * Default details, which onCreate replaces when saved state or arguments carry an
     * IdLoginDetails.
     */
    var loginDetails = IdLoginDetails(null, true, false)

    var pin: String? = null

    var bound = false

    /**
     * The order of the pages matters: onActivityCreated jumps to index 1 for the email page and
     * index 2 for the PIN page.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
            { YoungPlayerLoginIntroPageFragment() },
            { YoungPlayerLoginEnterEmailPageFragment() },
            { YoungPlayerLoginEnterPinPageFragment() },
            { YoungPlayerLoginConfirmPageFragment() },
            { YoungPlayerLoginGameConnectedPageFragment() })

    /**
     * Read once, on first access, from this fragment's back stack entry; false when there is no
     * such entry.
     */
    val forcedLogin: Boolean by lazy {
        backStackEntry<BackStackEntry>()?.forcedLogin ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Skipped when restoring from saved state, so the page jump happens only on first
        // creation.
        if (savedInstanceState != null) return
        val arguments = arguments ?: return
        // The safe cast ends the method quietly when the value is missing or is not an
        // IdLoginDetails.
        val loginDetails = arguments.getParcelable<Parcelable>(LOGIN_DETAILS) as? IdLoginDetails ?: return
        if (loginDetails.email.isNullOrEmpty())  {
            return
        }

        // With an email already given, open the email page, or the PIN page once a login request was sent
        val flowPager = view!!.findViewById<FlowPager>(R.id.flowPager)
        // Example: details with an email and loginRequestSent true give index 2, the PIN page.
        flowPager.currentItem = if (loginDetails.loginRequestSent) { 2 } else { 1 }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments, so details edited by the pages survive recreation
        // instead of going back to the originals.
        val state = savedInstanceState ?: arguments

        if (state != null) {
            state.getParcelable<IdLoginDetails>(LOGIN_DETAILS)?.let { loginDetails = it }
        }

        // The PIN and the bound flag come only from saved state; on first creation they default to
        // null and false.
        pin = savedInstanceState?.getString(PIN)
        bound = savedInstanceState?.getBoolean(BOUND) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        // The PIN key is left out when the PIN is null, and onCreate reads that back as null.
        pin?.let { outState.putString(PIN, it) }
        outState.putBoolean(BOUND, bound)

        super.onSaveInstanceState(outState)
    }

    data class BackStackEntry(val loginDetails: IdLoginDetails?, val forcedLogin: Boolean) : FlowFragment.BackStackEntry(), KParcelable {

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source)

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: the login details first,
         * then the forced-login flag.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdLoginDetails::class.java.classLoader),
                ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> = YoungPlayerLoginFlowFragment::class.java

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) = true

        override val slideOnEnter = false

        /**
         * Keeps any arguments the base method already set and adds the login details, which
         * onCreate reads back.
         */
        override fun newBodyFragment(mainActivity: MainActivity) = super.newBodyFragment(mainActivity).apply {
            val arguments = arguments ?: Bundle()
            arguments.putParcelable(LOGIN_DETAILS, loginDetails)
            this.arguments = arguments
        }

        /**
         * The header shows three progress step keys, although the flow has five pages.
         */
        override fun newHeadFragment(mainActivity: MainActivity) = FlowFragment.HeadFragment.newInstance(
                "log_in_progress_step_1",
                "log_in_progress_step_2",
                "log_in_progress_step_3"
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(loginDetails, flags)
            ParcelCompat.writeBoolean(parcel, forcedLogin)
        }
    }
}
