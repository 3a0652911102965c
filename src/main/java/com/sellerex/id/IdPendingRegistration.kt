/*
 * Carries a pending registration's email and marketing consent as a Parcelable between Android
 * components or as JSON for storage.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val acceptMarketing: Boolean
) : Parcelable {

    /**
     * Reads email then acceptMarketing, the order writeToParcel writes them; changing one side
     * alone misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * A missing or non-string email becomes null; a missing or non-boolean acceptMarketing becomes
     * false.
     */
    constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        acceptMarketing = jsonObject.opt("acceptMarketing") as? Boolean ?: false
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.email)
        ParcelCompat.writeBoolean(parcel, this.acceptMarketing)
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // A null email removes the key instead of storing a null entry, and the JSON constructor
        // reads that back as null.
        jsonObject.put("email", email)
        jsonObject.put("acceptMarketing", acceptMarketing)
        return jsonObject
    }

    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {

        @JvmStatic
        fun initWithEmail(
            email: String,
            acceptMarketing: Boolean
        ): IdPendingRegistration {
            return IdPendingRegistration(email, acceptMarketing)
        }

        override fun createFromParcel(parcel: Parcel) = IdPendingRegistration(parcel)

        override fun newArray(i: Int) = arrayOfNulls<IdPendingRegistration>(i)
    }
}
