package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

data class IdDeactivateAccountProtectionDetails(
    val email: String,
    val emailState: String? = null,
    val emailAuthenticationToken: String? = null
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, so reordering either side shifts every value.
     * A missing email throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw IllegalStateException("Email cannot be null"),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * getString throws JSONException when email is missing. An absent or JSON null emailState
     * becomes null. A token that is absent, JSON null or not a string becomes null.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("email"),
        if (jsonObject.isNull("emailState")) null else jsonObject.getString("emailState"),
        jsonObject.opt("emailAuthenticationToken").takeIf { it !== JSONObject.NULL } as? String
    )

    /**
     * put with a null value drops the key, so null fields are omitted.
     */
    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("email", email)
        put("emailState", emailState)
        put("emailAuthenticationToken", emailAuthenticationToken)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(emailState)
        parcel.writeString(emailAuthenticationToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IdDeactivateAccountProtectionDetails> {
        override fun createFromParcel(parcel: Parcel): IdDeactivateAccountProtectionDetails =
            IdDeactivateAccountProtectionDetails(parcel)

        override fun newArray(size: Int): Array<IdDeactivateAccountProtectionDetails?> =
            arrayOfNulls(size)
    }
}
