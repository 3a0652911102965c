/*
 * Region holds a display name, a code and a numeric country code, can be passed through an Android
 * Parcel, and derives a one-character index letter from its name. How accents are treated in that
 * letter depends on the language in the shared configuration.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import java.text.Normalizer

internal data class Region(
    val name: String,
    val code: String,
    val countryCode: Int
) : KParcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them: name, code, then
     * countryCode.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    val index: String
        get() {
            val initial = name.substring(startIndex = 0, endIndex = 1)
            // In decomposing languages, "Åland" becomes "A" plus a combining ring under NFD, so
            // the index is "A"; the name must be non-empty or substring throws.
            return if (shouldDecompose()) {
                val normalized =
                    Normalizer.normalize(initial, Normalizer.Form.NFD)
                normalized.substring(startIndex = 0, endIndex = 1)
            } else {
                initial
            }
        }

    private fun shouldDecompose(): Boolean {
        val localesWhereDecomposed = listOf("fi", "sv", "da", "no")
        val language = SupercellId.sharedServices.configuration.language
        return !localesWhereDecomposed.contains(language)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
        dest.writeInt(countryCode)
    }

    companion object {
        const val usCode = "us"

        @JvmField val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            override fun createFromParcel(source: Parcel): Region = Region(source)

            override fun newArray(size: Int): Array<Region?> = arrayOfNulls(size)
        }
    }

}
