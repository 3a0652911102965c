/*
 * Runs a two-page token login flow, a confirm page followed by a game-connected page, built from
 * the page factories below. In onCreate it restores the email, token and bound flag from its
 * back-stack entry. If a token is present and no request was sent before, it starts a token
 * validation request and routes the result to the success and failure handlers. The validateSent
 * flag is saved in the instance state so a recreated fragment does not send the request again.
 * BackStackEntry is the parcelable navigation entry that opens this flow and carries its starting
 * state.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.subscribeUiWith
import java.util.Observable

internal class TokenLoginFlowFragment() : FlowFragment() {
    // Marks itself changed before notifying so that observers are always called
    val dataChanged: Observable = object : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    /**
     * True once the validation request has been issued. It is persisted under VALIDATE_SENT so
     * recreation after a configuration change or process restore does not repeat the request.
     */
    private var validateSent = false

    /**
     * Shared flow state that the page fragments read through their parent. email, scidToken and
     * bound are filled from the back-stack entry in onCreate.
     */
    var email: String? = null
    var scidToken: String? = null
    var bound = false
    var system: IdConnectedSystem? = null

    /**
     * Page factories in display order: index 0 is the confirm page and index 1 is the
     * game-connected page.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
        { TokenLoginConfirmPageFragment() },
        { TokenLoginGameConnectedPageFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is restored before the entry is read so the check below can tell whether an earlier
        // instance already sent the request. A fresh start has no bundle and defaults to false.
        validateSent = savedInstanceState?.getBoolean(VALIDATE_SENT) ?: false

        // Without a matching entry the fields keep their defaults, scidToken stays null and no
        // validation is sent.
        backStackEntry<TokenLoginFlowFragment.BackStackEntry>()?.let {
            email = it.email
            scidToken = it.scidToken
            bound = it.bound
        }

        // The property is copied to a local so the null check can smart-cast, which the mutable
        // property would not allow.
        val oldScidToken = scidToken
        if (!validateSent && oldScidToken != null) {
            // The flag is set before subscribing so it is already true if onSaveInstanceState runs
            // before the response arrives.
            validateSent = true

            SupercellId.sharedServices.ingameAccountApi.tokenLoginValidate(oldScidToken).subscribeUiWith(this, ValidateSuccessHandler, ValidateFailureHandler)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(VALIDATE_SENT, validateSent)
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows a popup for the error. From the popup's callback it replaces the current screen with
     * the regular login flow entry built with this flow's email.
     */
    fun showError(error: Exception) {
        mainActivity?.showErrorMessagePopup(error) {
            mainActivity?.let { mainActivity ->
                mainActivity.replace(mainActivity.loginFlowBackStackEntry(IdLoginDetails(email, true, false)))
            }
        }
    }

    /**
     * Because scidToken is non-null here, a flow opened from this entry always has a token to
     * validate.
     */
    internal data class BackStackEntry(val email: String?, val scidToken: String, val bound: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        /**
         * Reads the fields in the same order writeToParcel writes them. A null token string
         * becomes empty so the non-null field holds.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString() ?: "", ParcelCompat.readBoolean(parcel))

        override val slideOnEnter: Boolean
            get() = false

        override val bodyFragmentClass: Class<out BaseFragment>
            get() = TokenLoginFlowFragment::class.java

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment =
            Fragment.instantiate(mainActivity, headFragmentClass(mainActivity).name) as BaseFragment
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
            NotLoggedInHeadFragment::class.java
        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean =
                true

        /**
         * The field order here must match the parcel constructor above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(email)
            dest.writeString(scidToken)
            ParcelCompat.writeBoolean(dest, bound)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val VALIDATE_SENT = "validateSent"
    }
}
