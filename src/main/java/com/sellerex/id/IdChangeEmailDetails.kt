/*
 * Carries the current and pending email addresses of an email change, each with a state and an
 * optional authentication token, and converts them to and from JSON and a Parcel. The Parcel
 * constructor and writeToParcel use the same six-field order, with currentEmail first.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

data class IdChangeEmailDetails(
    val currentEmail: String,
    val currentEmailState: String,
    val currentEmailAuthenticationToken: String? = null,
    val futureEmail: String? = null,
    val futureEmailState: String? = null,
    val futureEmailAuthenticationToken: String? = null,
) : Parcelable {

    /**
     * The two current-email fields are required, so a null read for either throws
     * IllegalStateException instead of building a partial object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw IllegalStateException("Current email cannot be null"),
        parcel.readString() ?: throw IllegalStateException("Current email state cannot be null"),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    // Missing keys, JSON nulls and non-string values read as null.
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("currentEmail"),
        jsonObject.getString("currentEmailState"),
        jsonObject.opt("currentEmailAuthenticationToken").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("futureEmail").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("futureEmailState").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("futureEmailAuthenticationToken").takeUnless { it == JSONObject.NULL } as? String,
    )

    /**
     * Unlike IdAccount.toJsonObject, this puts every key, but org.json's put with a null value
     * removes the key, so null optional fields still end up omitted.
     */
    fun toJSONObject(): JSONObject = JSONObject().also {
        it.put("currentEmail", currentEmail)
        it.put("currentEmailState", currentEmailState)
        it.put("currentEmailAuthenticationToken", currentEmailAuthenticationToken)
        it.put("futureEmail", futureEmail)
        it.put("futureEmailState", futureEmailState)
        it.put("futureEmailAuthenticationToken", futureEmailAuthenticationToken)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(currentEmail)
        writeString(currentEmailState)
        writeString(currentEmailAuthenticationToken)
        writeString(futureEmail)
        writeString(futureEmailState)
        writeString(futureEmailAuthenticationToken)
    }

    /**
     * The companion object itself is the CREATOR that the Parcelable framework looks up, and
     * createFromParcel delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<IdChangeEmailDetails> {
        override fun createFromParcel(parcel: Parcel): IdChangeEmailDetails = IdChangeEmailDetails(parcel)
        override fun newArray(size: Int): Array<IdChangeEmailDetails?> = arrayOfNulls(size)
    }
}
