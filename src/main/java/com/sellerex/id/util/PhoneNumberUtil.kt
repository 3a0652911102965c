/*
 * Wraps libphonenumber's PhoneNumberUtil to parse, validate and format phone numbers and to check
 * their regions. currentRegion picks a default region from the SIM country or the locale. Region
 * checks go through getRegions, which is the remote SMS_REGIONS list narrowed to regions the
 * library knows. If that list is absent or empty, currentRegion returns null and
 * hasSupportedRegionCode returns false.
 */
package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager
import com.sellerex.id.SupercellId
import java.util.Locale
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil as LibPhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber

internal object PhoneNumberUtil {

    fun currentRegion(context: Context?): String? {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null

        // A null SIM country returns null without trying the locale; only an empty one falls back
        // to the locale.
        val simCountryIso = telephonyManager.simCountryIso?.uppercase(Locale.ENGLISH) ?: return null

        val supportedRegions = getRegions()

        // SIM "fi" becomes "FI" and is returned only if getRegions contains it; an unsupported SIM
        // country gives null instead of the locale's country.
        return if (simCountryIso.isNotEmpty()) {
            supportedRegions.firstOrNull { it == simCountryIso }
        } else {
            val defaultCountrySupported = supportedRegions.firstOrNull { it == Locale.getDefault().country }
            defaultCountrySupported
        }
    }

    /**
     * A NumberParseException thrown while parsing yields null.
     */
    fun parsePhoneNumber(phoneNumber: String, regionCode: String): PhoneNumber? {
        return try {
            LibPhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumber, regionCode)
        } catch (e: NumberParseException) {
            null
        }
    }

    fun isValidNumber(number: PhoneNumber?) : Boolean {
        // A null number counts as invalid.
        return number?.let {
            LibPhoneNumberUtil.getInstance().isValidNumber(it)
        } ?: false
    }

    fun formatEAN(number: PhoneNumber) : String {
        // Gives the E.164 form: a plus, the country code and the national number with no
        // separators.
        return LibPhoneNumberUtil.getInstance().format(number, LibPhoneNumberUtil.PhoneNumberFormat.E164)
    }

    fun getRegionCode(number: PhoneNumber?): String? {
        return number?.let {
            LibPhoneNumberUtil.getInstance().getRegionCodeForNumber(it)
        }
    }

    fun hasSupportedRegionCode(number: PhoneNumber?) : Boolean {
        return getRegionCode(number)?.let { regionCode ->
            getRegions().any { regionCode == it }
        } ?: false
    }

    // Strips the leading "+<country code> " from the international format
    fun formatPhoneNumberWithoutCountryCode(number: PhoneNumber?) : String {
        // A null number gives an empty string; "+44 20 7946 0000" becomes "20 7946 0000".
        return number?.let {
            LibPhoneNumberUtil.getInstance().format(it, LibPhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    .removePrefix("+${it.countryCode} ")
        } ?: ""
    }

    private const val MIN_SUPPORTED_NUMBER_LENGTH = 3

    /**
     * Wraps the result in U+202A and U+202C so it renders left to right inside right-to-left text.
     * On NumberParseException the input is returned unchanged.
     */
    fun formatPhoneNumber(number: String) : String {

        return try {
            // Region "ZZ" gives no default region, so only numbers written with a leading plus
            // parse; anything else throws and is returned as given.
            val formatedNumber = LibPhoneNumberUtil.getInstance().parse(number, "ZZ")
            "\u202A${LibPhoneNumberUtil.getInstance().format(formatedNumber, LibPhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)}\u202C"
        } catch (e: NumberParseException) {
            number
        }
    }

    /**
     * Empty when the remote list is absent or empty; otherwise only entries the library supports.
     */
    fun getRegions(): List<String> {
        val regions = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SMS_REGIONS)
        // Recomputed on every call, in the iteration order of the library's region set.
        return if (!regions.isNullOrEmpty()) {
            LibPhoneNumberUtil.getInstance().supportedRegions.intersect(regions).toList()
        } else {
            listOf()
        }
    }

    fun shouldSendToBackendWhenNotValid(number: PhoneNumber): Boolean {
        val phoneNumber =  LibPhoneNumberUtil.getInstance().getNationalSignificantNumber(number)
        // Counts only the digits of the national significant number, leaving out the country code:
        // 4 digits pass and 3 do not.
        return phoneNumber.length > MIN_SUPPORTED_NUMBER_LENGTH
    }

}
