/*
 * Carries login state that can cross Android components as a Parcelable or be stored as JSON, with
 * each reader mirroring its writer.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import org.json.JSONObject

data class IdLoginDetails(
    val email: String?,
    val remember: Boolean,
    val loginRequestSent: Boolean
) : Parcelable {

    /**
     * Reads must follow the order writeToParcel writes: email, remember, loginRequestSent;
     * reordering either side shifts the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel)
    )

    /**
     * Missing or wrongly typed values fall back to null for email and false for both flags.
     */
    constructor(jsonObject: JSONObject) : this(
        email = jsonObject.opt("email") as? String,
        remember = jsonObject.opt("remember") as? Boolean ?: false,
        loginRequestSent = jsonObject.opt("loginRequestSent") as? Boolean ?: false
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.email)
        ParcelCompat.writeBoolean(parcel, this.remember)
        ParcelCompat.writeBoolean(parcel, this.loginRequestSent)
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // org.json drops the key when the value is null, so a null email is left out and reads
        // back as null.
        jsonObject.put("email", email)
        jsonObject.put("remember", remember)
        jsonObject.put("loginRequestSent", loginRequestSent)
        return jsonObject
    }

    companion object CREATOR : Parcelable.Creator<IdLoginDetails> {

        /**
         * Builds state for a login request already sent, so loginRequestSent is always true here.
         */
        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(email, remember, true)
        }

        override fun createFromParcel(parcel: Parcel) = IdLoginDetails(parcel)

        override fun newArray(i: Int) = arrayOfNulls<IdLoginDetails>(i)
    }
}
