/*
 * Hosts the three-page flow for deactivating account protection (intro, email PIN entry,
 * confirmation) and owns the details object that those pages read and update. BackStackEntry
 * passes the details in as a fragment argument. onCreate loads them from saved state first and
 * from the arguments second, and onSaveInstanceState writes them back so they survive recreation.
 * On a fresh start, onActivityCreated moves the pager to the page that matches the progress the
 * details record. parsePinCode pulls a six-digit code out of message text.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

internal class DeactivateAccountProtectionFlowFragment : FlowFragment() {
    companion object {
        private const val DETAILS = "details"

        /**
         * Matches exactly six digits with a word boundary on each side, and the first match wins:
         * "Code: 123456." yields "123456", while "1234567" or "ab123456" yield null.
         */
        private val pinCodeRegex = Regex("\\b\\d{6}\\b")
        fun parsePinCode(sms: String): String? {
            return pinCodeRegex.find(sms)?.value
        }
    }

    val TAG: String = DeactivateAccountProtectionFlowFragment::class.java.simpleName

    var details: IdDeactivateAccountProtectionDetails? = null

    /**
     * Parcelable navigation entry that recreates this flow; its only state is the details, which
     * become the body fragment's argument.
     */
    internal data class BackStackEntry(
        val details: IdDeactivateAccountProtectionDetails?
    ) : FlowFragment.BackStackEntry(), KParcelable {
        override val slideOnEnter: Boolean
            get() = false

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance("disable_account_protection_progress_step_1", "disable_account_protection_progress_step_2", null)
        }

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = DeactivateAccountProtectionFlowFragment::class.java

        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            val bodyFragment = super.newBodyFragment(mainActivity)
            // Adds the details to whatever arguments the base class already set, instead of
            // replacing that bundle.
            bodyFragment.arguments = (bodyFragment.arguments ?: Bundle()).apply {
                putParcelable(DETAILS, details)
            }
            return bodyFragment
        }

        /**
         * Reads back the single value that writeToParcel writes, so the two must stay in the same
         * order.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable(
            IdDeactivateAccountProtectionDetails::class.java.classLoader)) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs only on first creation; after a restore the pager keeps its own page. For example,
        // details with emailState set but no emailAuthenticationToken open at page 1, the PIN
        // entry.
        if(savedInstanceState == null) {
            arguments?.getParcelable<IdDeactivateAccountProtectionDetails>(DETAILS)?.let { details ->
                // Resume at the step matching the progress already made
                view!!.findViewById<FlowPager>(R.id.flowPager).setCurrentItem(
                    if(details.emailAuthenticationToken != null){
                        2
                    } else if(details.emailState != null) {
                        1
                    } else {
                        0
                    }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onActivityCreated, so the pages can rely on details being set; if neither
        // saved state nor arguments hold them, the fragment fails immediately.
        details = (savedInstanceState ?: arguments)?.getParcelable(DETAILS) ?: throw IllegalArgumentException("Missing enable account protection details")
    }

    /**
     * The order here defines page indices 0, 1 and 2, which onActivityCreated uses.
     */
    override val fragments : Array<() -> FlowPageFragment> = arrayOf(
        { DeactivateAccountProtectionIntroPageFragment() },
        { DeactivateAccountProtectionEnterEmailPinPageFragment() },
        { DeactivateAccountProtectionConfirmPageFragment() },
    )

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(DETAILS, details)
        super.onSaveInstanceState(outState)
    }
}
