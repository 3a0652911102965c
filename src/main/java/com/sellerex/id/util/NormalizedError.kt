/*
 * Turns exceptions, API error codes and stored ingame keys into localisation keys for a title,
 * text and button, an optional text replacement and an ingame key, and carries the result through
 * a Parcel. from() sends server exceptions to fixed server keys and passes other errors to
 * parse(). parse() falls back to the generic keys when no heading string exists locally.
 * fromIngameKey() gives the same keys from ingameKey alone, so a value from from() or parse() can
 * be rebuilt from that key.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException

data class NormalizedError(
        val titleKey: String,
        val textKey: String,
        val buttonKey: String,
        val textReplacement: Pair<String, String>?,
        val ingameKey: String) : KParcelable {

    /**
     * Reads six strings in exactly the order writeToParcel writes them. The three keys and
     * ingameKey use !!, so a null in those slots throws.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            kotlin.run {
                // Both halves are always read, the pair only exists when both are present
                val first = parcel.readString()
                val second = parcel.readString()
                if (first != null && second != null) {
                    first to second
                } else {
                    null
                }
            },
            parcel.readString()!!
    )

    companion object {

        // Matches keys like "server_503" and captures the digits, so from() and fromIngameKey()
        // agree on the server-error form.
        private val serverErrorIngameRegex = Regex("^server_([0-9]+)$")

        fun from(exception: Exception): NormalizedError {
            return when (exception) {
                // Server errors use the generic server keys and an ingame key built from the response code
                is ApiServerException ->
                    NormalizedError(
                            "api_error_server_heading",
                            "api_error_server_description",
                            "api_error_server_btn",
                            "error_code" to exception.responseCode.toString(),
                            "server_${exception.responseCode}"
                    )

                // If this is a regular API error, parse its error code
                is ApiError -> parse(exception.error)
                // For everything else, use a generic error
                else -> parse("generic")
            }
        }

        fun fromIngameKey(ingameKey: String): NormalizedError {
            // Server error?
            if (serverErrorIngameRegex.matches(ingameKey)) {
                // Keeps only the captured digits, so "server_503" becomes "503", the same
                // replacement from() built from the response code.
                val replacement = ingameKey.replace(serverErrorIngameRegex, "$1")
                return NormalizedError(
                        "api_error_server_heading",
                        "api_error_server_description",
                        "api_error_server_btn",
                        "error_code" to replacement,
                        ingameKey
                )
            }

            // Otherwise check for an existing key
            var name = ingameKey
            // An unknown key falls back to the generic keys while ingameKey keeps the original
            // value, as in parse(), but no analytics event is sent here.
            if (SupercellId.sharedServices.localAssets.instantString("api_error_${name}_heading") == null) {
                name = "generic"
            }

            return NormalizedError(
                    "api_error_${name}_heading",
                    "api_error_${name}_description",
                    "api_error_${name}_btn",
                    null,
                    ingameKey
            )
        }

        // @JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism needs
        // to recreate instances.
        @JvmField
        val CREATOR: Parcelable.Creator<NormalizedError> = object : Parcelable.Creator<NormalizedError> {
            override fun createFromParcel(source: Parcel): NormalizedError = NormalizedError(source)

            override fun newArray(size: Int): Array<NormalizedError?> = arrayOfNulls(size)
        }

        fun parse(error: String): NormalizedError {
            // A blank code becomes "generic", so neither the analytics event nor ingameKey carries
            // an empty name.
            val name = if (error.isNotBlank()) error else "generic"

            SupercellId.sharedServices.analytics.trackEvent("Error", name)

            var errorName = name

            // Check if the error exists
            if (SupercellId.sharedServices.localAssets.instantString("api_error_${errorName}_heading") == null) {
                // For example, parse("foo") with no "api_error_foo_heading" string gives the
                // generic title, text and button keys but ingameKey "foo".
                errorName = "generic"
            }

            return NormalizedError(
                    "api_error_${errorName}_heading",
                    "api_error_${errorName}_description",
                    "api_error_${errorName}_btn",
                    null,
                    name
            )
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(titleKey)
        dest.writeString(textKey)
        dest.writeString(buttonKey)
        // A null replacement writes two nulls, which the Parcel constructor reads back as a null
        // pair.
        dest.writeString(textReplacement?.first)
        dest.writeString(textReplacement?.second)
        dest.writeString(ingameKey)
    }
}
