/*
 * Collects a phone number for the account-protection flow, keeps the selected calling region in
 * step with it, and submits it to start PIN authentication. Typing, picking a region, the prefill
 * from details and a Phone Number Hint result all lead into validatePhoneNumber. It parses the
 * text against regionCode, may switch the region and reformat the text, and records the outcome in
 * three fields that login reads. Both flow buttons are disabled when tapped, and dialogDismissed
 * enables them again.
 */
package com.sellerex.id.ui.enableaccountprotection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierOvershootCheckmark
import com.sellerex.id.drawable.addDropShadow
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.dp
import com.sellerex.id.util.frameOnScreen
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.smoothScrollTo
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import com.google.i18n.phonenumbers.Phonenumber

internal class EnableAccountProtectionEnterPhonePageFragment : EnableAccountProtectionFlowPageFragment(), DialogDismissListener, RegionListDialogFragment.RegionListener {

    val TAG: String = this::class.java.simpleName

    override val headProgress = 1

    /**
     * Placeholder only: onViewCreated replaces it through onRegionSelected before the first
     * validation.
     */
    private var regionCode = "us"
    /**
     * This field, phoneNumberIsValid and phoneNumber are written together at the end of
     * validatePhoneNumber, so login always sees the result of the latest validation.
     */
    private var regionIsSupported = true
    private var phoneNumberIsValid = false
    private var phoneNumber: Phonenumber.PhoneNumber? = null

    /**
     * Registered as a field initializer because AndroidX requires activity-result launchers to be
     * registered before the fragment is started.
     */
    private val phoneNumberHintIntentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            try {
                // Throws when the result carries no number, such as a cancelled picker; the catch
                // only logs it, leaving the field as it was.
                val phoneNumberInput = Identity.getSignInClient(requireContext())
                    .getPhoneNumberFromIntent(result.data)
                Log.d(TAG, "Phone number: $phoneNumberInput")
                // setText already fires the TextWatcher, which validates; the explicit call runs
                // the same validation once more.
                requireView().findViewById<EditText>(R.id.phoneEditText)?.run {
                    setText(phoneNumberInput)
                    validatePhoneNumber()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Phone Number Hint failed", e)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_enable_account_protection_enter_phone_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity?.registerDialogDismissListener(this)

        val currentRegion = PhoneNumberUtil.currentRegion(context)
        // Falls back from the device region to the first supported region, then to "us".
        onRegionSelected(currentRegion ?: PhoneNumberUtil.getRegions().firstOrNull() ?: "us")

        requireView().findViewById<Button>(R.id.phoneRegionButton).setOnClickListener {
            // The dialog is sized to the whole page, not to the button
            val width = view.width
            val height = view.height
            val transaction = childFragmentManager.beginTransaction()
            // Any earlier region list is removed in the same transaction, so only one is ever
            // attached under this tag.
            val prevDialogFragment = childFragmentManager.findFragmentByTag("regionListDialog")
            if (prevDialogFragment != null) {
                transaction.remove(prevDialogFragment)
            }
            SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            // currentRegion is the device region captured when the view was created; regionCode is
            // the current selection.
            RegionListDialogFragment.newInstance(currentRegion, regionCode, width, height).show(transaction, "regionListDialog")
        }
        // The click handler plays its own effect, so the platform click sound is turned off to
        // avoid two sounds.
        requireView().findViewById<Button>(R.id.phoneRegionButton).isSoundEffectsEnabled = false

        requireView().findViewById<EditText>(R.id.phoneEditText).setText(details?.phone)
        // Called directly because the TextWatcher is attached only below and would not see this
        // prefill.
        validatePhoneNumber()

        requireView().findViewById<EditText>(R.id.phoneEditText).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // validatePhoneNumber may call setText itself, which re-enters here; the second
                // pass finds the text already formatted and stops.
                validatePhoneNumber()
            }
        })

        requireView().findViewById<EditText>(R.id.phoneEditText).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    val display = requireView().findViewById<ScrollView>(R.id.scroll_view)
                    display.smoothScrollTo(v)
                } else {
                    // Posting defers the keyboard check until the focus change has finished and
                    // another view may hold focus.
                    v.post(object : Runnable {
                        override fun run() {
                            flowFragment?.hideKeyboardUnless { it is EditText }
                        }
                    })
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.phoneInfoButton).setOnClickListener { v ->
            SupercellId.sharedServices.analytics.trackEvent("Enable Account Protection Progress Step 3", "click", "Phone info")
            val contentResId = R.layout.fragment_enable_account_protection_enter_phone_page_info_dialog_content
            // The popup is anchored to the info button's frame on screen.
            mainActivity?.showPopupDialog(InfoDialogFragment.newInstance(v.frameOnScreen, contentResId))
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
            // Both buttons are disabled first so a second tap cannot start a second action.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            // The pending modification is cleared before leaving the page.
            SupercellId.clearPendingAccountProtectionModification()
            mainActivity?.backAction()
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener {
            // The buttons stay disabled until dialogDismissed runs, including after login stops
            // with an error popup.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
            login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated so the activity no longer calls back into a
        // destroyed view.
        mainActivity?.unregisterDialogDismissListener(this)
    }

    /**
     * Recomputed on every read from regionCode; for example, "GB" gives 44, which
     * updateRegionButton shows as "+44".
     */
    private val countryCode get() = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode)

    override fun onRegionSelected(regionCode: String) {
        this.regionCode = regionCode
        updateRegionButton()

        val phoneNumberEditText = (requireView().findViewById<EditText>(R.id.phoneEditText))
        val phoneNumberInput = phoneNumberEditText.text.toString()
        val phoneNumber = PhoneNumberUtil.parsePhoneNumber(phoneNumberInput, regionCode)

        // If the typed number belongs to another region, it is cleared. Otherwise
        // validatePhoneNumber would detect that region and switch the selection straight back.
        if (phoneNumber != null &&
            PhoneNumberUtil.getRegionCode(phoneNumber) != regionCode
        ) {
            phoneNumberEditText.setText("")
        }

        validatePhoneNumber()
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dismissed dialog enables both buttons, whichever dialog it was.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }

    override fun onTabWillBecomeSelected() {
        // The hint picker is requested each time this page is about to be shown.
        requestPhoneNumber()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Enable Account Protection Progress Step 3")
    }

    private fun requestPhoneNumber() {
        context?.run {
            val googleApi = GoogleApiAvailability.getInstance()
            val result = googleApi.isGooglePlayServicesAvailable(this)
            if (result != ConnectionResult.SUCCESS) {
                Log.e(TAG, "Google Play services not available")
                // Because run is inline, this return leaves requestPhoneNumber itself.
                return
            }

            val signInClient = Identity.getSignInClient(this)
            val request = GetPhoneNumberHintIntentRequest.builder().build()
            signInClient.getPhoneNumberHintIntent(request)
                .addOnSuccessListener { result ->
                    try {
                        // The hint arrives in the launcher's callback at the top of the class; a
                        // launch failure is only logged.
                        phoneNumberHintIntentResultLauncher.launch(
                            IntentSenderRequest.Builder(result.intentSender).build())
                    } catch (e: Exception) {
                        Log.e(TAG, "Launching the PendingIntent failed", e)
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Phone Number Hint failed", e)
                }
        }
    }

    private fun updateRegionButton() {
        requireView().findViewById<TextView>(R.id.region_code)?.run {
            // Shows the calling code of the current regionCode, not of the parsed number.
            text = "+$countryCode"
        }

        SupercellId.sharedServices.run {
            // The flag comes from an asynchronously loaded image and is selected by regionCode at
            // the time the callback runs.
            localAssets.getDrawable("regionFlags.png") { drawable, _ ->
                requireView().findViewById<ImageView>(R.id.region_flag)?.run {
                    setImageDrawable(DrawableUtil.getFlagDrawable(regionCode, drawable, this@EnableAccountProtectionEnterPhonePageFragment.resources))
                }

                // The context check guards getColor, since the callback may arrive after the
                // fragment is detached.
                context?.run {
                    requireView().findViewById<ImageView>(R.id.region_flag)?.addDropShadow(
                        color = ContextCompat.getColor(this, R.color.blackTranslucent11),
                        blur = 3.dp,
                        dY = 2.dp,
                        cornerRadius = 3.dp)
                }
            }
        }
    }

    /**
     * Parses the text against regionCode. A number counts as valid only if PhoneNumberUtil accepts
     * it and its region is supported. The method then updates the checkmark, the region, the
     * formatting, the positive button and the stored state.
     */
    private fun validatePhoneNumber(): Unit = requireView().run {
        val phoneNumberEditText = (findViewById<EditText>(R.id.phoneEditText))
        val phoneNumberInput = phoneNumberEditText.text.toString()
        val phoneNumber = PhoneNumberUtil.parsePhoneNumber(phoneNumberInput, regionCode)
        val hasCountry = PhoneNumberUtil.hasSupportedRegionCode(phoneNumber)
        val isValid = PhoneNumberUtil.isValidNumber(phoneNumber) && hasCountry

        val validImageView = (findViewById<ImageView>(R.id.validImageView))
        // The pop-in plays only on a change from hidden to valid: the scale goes from 0 to 1 over
        // 300 ms with an overshoot.
        if (validImageView.visibility == View.GONE && isValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(bezierOvershootCheckmark)
                .start()
        }

        // update region, if detected
        if (hasCountry) {
            val regionCode = PhoneNumberUtil.getRegionCode(phoneNumber)
            // The qualified this is needed because the local regionCode shadows the field.
            if (regionCode != null && regionCode != this@EnableAccountProtectionEnterPhonePageFragment.regionCode) {
                this@EnableAccountProtectionEnterPhonePageFragment.regionCode = regionCode
                updateRegionButton()
            }
        }

        if (isValid) {
            // Replaces the text with the national format and moves the cursor to the end. That
            // setText re-enters validation, which then finds formatted equal to the input.
            val formatted = PhoneNumberUtil.formatPhoneNumberWithoutCountryCode(phoneNumber)
            if (formatted != phoneNumberInput) {
                phoneNumberEditText.setText(formatted)
                phoneNumberEditText.setSelection(formatted.length)
            }
        }

        validImageView.visibility = if (isValid) View.VISIBLE else View.GONE
        // The button is only dimmed, so it can still be tapped; login repeats the checks and
        // explains the failure.
        findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setDimmed(!isValid)


        regionIsSupported = hasCountry
        phoneNumberIsValid = isValid
        this@EnableAccountProtectionEnterPhonePageFragment.phoneNumber = phoneNumber
    }

    /**
     * Checks in order for missing input, unsupported region and invalid number, showing the first
     * failure as a popup. It then sends the number and moves on only after the server answers.
     */
    private fun login() {
        val phoneNumber = phoneNumber
        if (phoneNumber == null || phoneNumber.rawInput.isNullOrBlank()) {
            mainActivity?.showErrorMessagePopup("missing_required_data")
            return
        }

        if (!regionIsSupported) {
            mainActivity?.showErrorMessagePopup("region_not_supported")
            return
        }

        // PhoneNumberUtil can allow a number that failed local validation to go to the server
        // anyway.
        if (!phoneNumberIsValid && !PhoneNumberUtil.shouldSendToBackendWhenNotValid(phoneNumber)) {
            mainActivity?.showErrorMessagePopup("invalid_phone_number")
            return
        }

        val formattedPhone = PhoneNumberUtil.formatEAN(phoneNumber)
        // SMS retrieval is started before the request is sent.
        flowFragment?.retrieveSms()

        SupercellId.sharedServices.accountApi.enableAccountProtection.startPinAuthenticationForPhone(formattedPhone)
            .subscribeUiWith(this, { _, id ->
                details = details?.copy(phone = formattedPhone, phoneState = id)

                flowFragment?.moveToNext()
            }, { _, error ->
                mainActivity?.showErrorMessagePopup(error)
                // After the error popup, an expired pending modification is cleared and the page
                // is left, as the negative button does.
                if (error is ApiError && error.error == "enable_account_protection_expired") {
                    SupercellId.clearPendingAccountProtectionModification()
                    mainActivity?.backAction()
                }
            })
    }

}
