package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager
import com.sellerex.id.SupercellId
import java.util.Locale
import z6.g_2
import z6.h_2
import z6.m_2

internal object PhoneNumberUtil {

    /**
     * Null when there is no TelephonyManager or no SIM country. A non-empty but unsupported SIM
     * country also gives null; the locale country is only tried when the SIM country is empty.
     */
    fun currentRegion(context: Context?): String? {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null

        val simCountryIso = telephonyManager.simCountryIso?.toUpperCase(Locale.ENGLISH) ?: return null

        val supportedRegions = getRegions()

        return if (simCountryIso.isNotEmpty()) {
            supportedRegions.firstOrNull { it == simCountryIso }
        } else {
            val defaultCountrySupported = supportedRegions.firstOrNull { it == Locale.getDefault().country }
            defaultCountrySupported
        }
    }

    /**
     * A g_2 thrown while parsing yields null.
     */
    fun parsePhoneNumber(phoneNumber: String, regionCode: String): m_2? {
        return try {
            h_2.q().S(phoneNumber, regionCode)
        } catch (e: g_2) {
            null
        }
    }

    /**
     * A null number is never valid.
     */
    fun isValidNumber(number: m_2?) : Boolean {
        return number?.let {
            h_2.q().D(it)
        } ?: false
    }

    fun formatEAN(number: m_2) : String {
        return h_2.q().j(number, h_2.b_2.E164)
    }

    fun getRegionCode(number: m_2?): String? {
        return number?.let {
            h_2.q().y(it)
        }
    }

    /**
     * False when the region code is null or not among getRegions().
     */
    fun hasSupportedRegionCode(number: m_2?) : Boolean {
        return getRegionCode(number)?.let { regionCode ->
            getRegions().any { regionCode == it }
        } ?: false
    }

    // Strips the leading "+<country code> " from the international format
    fun formatPhoneNumberWithoutCountryCode(number: m_2?) : String {
        return number?.let {
            h_2.q().j(it, h_2.b_2.INTERNATIONAL)
                    .removePrefix("+${it.c()} ")
        } ?: ""
    }

    private const val MIN_SUPPORTED_NUMBER_LENGTH = 3

    /**
     * Wraps the result in U+202A and U+202C so it renders left to right inside right-to-left text.
     * On g_2 the input is returned unchanged.
     */
    fun formatPhoneNumber(number: String) : String {

        return try {
            val formatedNumber = h_2.q().Q(number, "ZZ")
            "\u202A${h_2.q().j(formatedNumber, h_2.b_2.INTERNATIONAL)}\u202C"
        } catch (e: g_2) {
            number
        }
    }

    /**
     * Empty when the remote list is absent or empty; otherwise only entries also in h_2.q().A().
     */
    fun getRegions(): List<String> {
        val regions = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SMS_REGIONS)
        return if (!regions.isNullOrEmpty()) {
            h_2.q().A().intersect(regions).toList()
        } else {
            listOf()
        }
    }

    /**
     * A result of 4 or more characters is sent; 3 or fewer is not.
     */
    fun shouldSendToBackendWhenNotValid(number: m_2): Boolean {
        val phoneNumber =  h_2.q().u(number)
        return phoneNumber.length > MIN_SUPPORTED_NUMBER_LENGTH
    }

}
