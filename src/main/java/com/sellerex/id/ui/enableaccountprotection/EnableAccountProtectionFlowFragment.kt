/*
 * Runs a seven-page account protection flow whose starting page depends on how far the passed-in
 * details have progressed, and keeps those details across re-creation. It also fills the phone pin
 * page from an incoming SMS. retrieveSms registers a broadcast receiver and starts SMS user
 * consent. A successful retrieval broadcast makes the receiver launch the consent intent through
 * an activity-result launcher. That launcher extracts a six-digit code and stores it in
 * receivedPhonePinCode, whose setter passes it on to the pin page. The receiver unregisters after
 * handling each retrieval broadcast, and again in onDestroy.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.FlowPager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

internal class EnableAccountProtectionFlowFragment : FlowFragment() {
    val TAG: String = EnableAccountProtectionFlowFragment::class.java.simpleName

    companion object {
        private const val DETAILS = "details"

        /**
         * The word boundaries on both sides stop a match inside a longer digit run: "code 123456."
         * yields "123456", but "1234567" yields nothing.
         */
        private val pinCodeRegex = "\\b\\d{6}\\b".toRegex()

        /**
         * Returns the first standalone six-digit group, or null when the message has none.
         */
        fun parsePinCode(sms: String): String? {
            return pinCodeRegex.find(sms)?.value
        }
    }

    /**
     * The parcel constructor and writeToParcel must read and write the single details field in the
     * same way, or restoring the back stack would give wrong data.
     */
    data class BackStackEntry(val details: IdEnableAccountProtectionDetails?) : FlowFragment.BackStackEntry(), KParcelable {
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(IdEnableAccountProtectionDetails::class.java.classLoader)) {}

        override val bodyFragmentClass: Class<out BaseFragment> = EnableAccountProtectionFlowFragment::class.java
        override val slideOnEnter: Boolean = false

        /**
         * Adds the details to any arguments the base fragment already set, under the same key that
         * onCreate requires.
         */
        override fun newBodyFragment(mainActivity: MainActivity): BaseFragment {
            return super.newBodyFragment(mainActivity).apply {
                arguments = (arguments ?: Bundle()).apply {
                    putParcelable(DETAILS, details)
                }
            }
        }

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            return FlowFragment.HeadFragment.newInstance(
                    "enable_account_protection_progress_step_1",
                    "enable_account_protection_progress_step_2",
                    "enable_account_protection_progress_step_3")
        }

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(details, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private fun registerSmsVerificationReceiver() {
        context
                ?.applicationContext
                ?.let { context ->
                    Log.d(TAG, "Register smsVerificationReceiver")

                    // Registered on the application context with SEND_PERMISSION, so only a sender
                    // holding that permission can deliver the retrieval broadcast.
                    @Suppress("UnstableApiUsage")
                    context.registerReceiver(
                            smsVerificationReceiver,
                            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                            SmsRetriever.SEND_PERMISSION,
                            null)
                }
    }

    private fun unregisterSmsVerificationReceiver() {
        context
                ?.applicationContext
                ?.let { context ->
                    Log.d(TAG, "Unregister smsVerificationReceiver")
                    // This runs both after a broadcast and in onDestroy, so the second call can
                    // hit a receiver that is already unregistered; that exception is logged and
                    // ignored.
                    try {
                        context.unregisterReceiver(smsVerificationReceiver)
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to unregister smsVerificationReceiver", e)
                    }
                }
    }

    /**
     * Created as a property so it is registered during construction, as the activity result API
     * requires. A non-OK result or missing data leaves receivedPhonePinCode unchanged, which is
     * null after retrieveSms.
     */
    private val pinCodeIntentResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data: Intent ->
                // Get SMS message content
                val sms = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                val pinCode = sms?.let {
                    val parsedPinCode = parsePinCode(it)
                    Log.d(TAG, "Received SMS, pinCode found: ${parsedPinCode != null}")
                    parsedPinCode
                }
                // Null when the SMS text is missing or has no code; the setter then forwards
                // nothing to the page.
                receivedPhonePinCode = pinCode
            }
        }
    }

    private val smsVerificationReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                SmsRetriever.SMS_RETRIEVED_ACTION -> {
                    val extras = intent.extras
                    // A missing status or any non-success code skips the consent screen and only
                    // logs.
                    val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
                    if (smsRetrieverStatus != null && smsRetrieverStatus.statusCode == CommonStatusCodes.SUCCESS) {
                        try {
                            // Get consent intent
                            val consentIntent = extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                            // Failures while launching the consent screen are logged rather than
                            // propagated.
                            pinCodeIntentResultLauncher.launch(consentIntent)
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to launch consent intent", e)
                        }
                    } else {
                        Log.e(TAG, "Sms retrieve failed with statusCode: ${smsRetrieverStatus?.statusCode}")
                    }

                    // The receiver unregisters on success and on failure alike, so a later code
                    // needs another retrieveSms call.
                    unregisterSmsVerificationReceiver()
                }
            }
        }
    }

    var details: IdEnableAccountProtectionDetails? = null
    var receivedPhonePinCode: String? = null
        /**
         * A non-null code is pushed into the pin page only if that page is currently among the
         * child fragments. If it is not, the value is only stored.
         */
        private set(value) {
            field = value
            value?.let { enterPhonePinPageFragment?.setPin(value) }
        }

    /**
     * Returns the first child fragment of the pin page type. When the fragment is not attached,
     * accessing childFragmentManager throws IllegalStateException, and this getter turns that into
     * null.
     */
    private val enterPhonePinPageFragment: EnableAccountProtectionEnterPhonePinPageFragment?
        get() {
            return try {
                childFragmentManager
                        .fragments
                        .mapNotNull {
                            it as? EnableAccountProtectionEnterPhonePinPageFragment
                        }
                        .firstOrNull()
            } catch (e: IllegalStateException) {
                // Fragment is not attached to activity
                null
            }
        }

    /**
     * The order sets the pager indices used in onActivityCreated: 0 intro, 1 email pin, 2 recovery
     * codes, 3 enter phone, 4 phone pin, 5 confirm, 6 complete.
     */
    override val fragments: Array<() -> FlowPageFragment> = arrayOf(
            { EnableAccountProtectionIntroPageFragment() },
            { EnableAccountProtectionEnterEmailPinPageFragment() },
            { EnableAccountProtectionRecoveryCodesPageFragment() },
            { EnableAccountProtectionEnterPhonePageFragment() },
            { EnableAccountProtectionEnterPhonePinPageFragment() },
            { EnableAccountProtectionConfirmPageFragment() },
            { EnableAccountProtectionCompletePageFragment() })

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // Only a fresh creation chooses the starting page. When a saved bundle exists, the pager
        // is left where it is.
        if (bundle != null) {
            // Screen is being re-created
            return
        }

        arguments
                ?.getParcelable<IdEnableAccountProtectionDetails>(DETAILS)
                ?.let { details ->
                    requireView().findViewById<FlowPager>(R.id.flowPager).setCurrentItem(when {
                        details.phoneAuthenticationToken != null -> 5
                        details.phoneState != null -> 4
                        details.emailAuthenticationToken != null -> 2
                        details.emailState != null -> 1
                        else -> 0
                    })
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments so that details replaced by pages during the flow
        // survive re-creation. Having neither is treated as a programming error and throws.
        details = (savedInstanceState ?: arguments)?.getParcelable<IdEnableAccountProtectionDetails>(DETAILS)
                ?: kotlin.run {
                    throw IllegalArgumentException("Missing enable account protection details")
                }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the current details, which pages may have replaced through their own details
        // setter.
        outState.putParcelable(DETAILS, details)

        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Covers the case where no SMS arrived and the receiver is still registered.
        unregisterSmsVerificationReceiver()

        super.onDestroy()
    }

    fun retrieveSms() {
        // Set received pin code to null first
        receivedPhonePinCode = null

        context?.let { context ->
            registerSmsVerificationReceiver()

            // Start listening for SMS
            val client = SmsRetriever.getClient(context)
            // A null sender means a message from any number can be offered for user consent.
            client.startSmsUserConsent(null)
        }
    }
}
