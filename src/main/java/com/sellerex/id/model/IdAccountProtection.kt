/*
 * Carries a remaining-code count and an optional recovery identifier type and value, and moves
 * them between JSON and Android Parcels. toJSONObject nests type and value under
 * recoveryIdentifier, which the JSONObject constructor reads back; CREATOR rebuilds instances from
 * writeToParcel output.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONObject

data class IdAccountProtection(
    val remainingCodes: Int,
    val recoveryIdentifierType: String?,
    val recoveryIdentifierValue: String?
) : KParcelable {

    /**
     * Returns the value only when the type is exactly PHONE; any other or null type gives null.
     */
    val recoveryPhoneNumber
        get() = if(recoveryIdentifierValue == null || recoveryIdentifierType != "PHONE") null
        else recoveryIdentifierValue

    fun toJSONObject() = JSONObject().apply {
        put("remainingCodes", remainingCodes)
        put(
            "recoveryIdentifier", JSONObject().apply {
                // putOpt skips null values, so a null type or value leaves its key absent.
                putOpt("type", recoveryIdentifierType)
                putOpt("value", recoveryIdentifierValue)
            }
        )
    }

    /**
     * Write order must match the Parcel constructor's reads, because Parcel values are read by
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(remainingCodes)
        dest.writeString(recoveryIdentifierType)
        dest.writeString(recoveryIdentifierValue)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdAccountProtection> {
            override fun createFromParcel(source: Parcel) = IdAccountProtection(source)
            override fun newArray(size: Int) = arrayOfNulls<IdAccountProtection>(size)
        }
    }

    constructor(parcel: Parcel) : this(
        remainingCodes = parcel.readInt(),
        recoveryIdentifierType = parcel.readString(),
        recoveryIdentifierValue = parcel.readString()
    )

    /**
     * remainingCodes becomes 0 unless the stored value is an Int; a missing recoveryIdentifier
     * object leaves both identifier fields null.
     */
    constructor(data: JSONObject) : this(
        remainingCodes = (data.opt("remainingCodes") as? Int) ?: 0,
        recoveryIdentifierType = (data.optJSONObject("recoveryIdentifier"))?.opt("type") as? String,
        recoveryIdentifierValue = (data.optJSONObject("recoveryIdentifier"))?.opt("value") as? String
    )
}
