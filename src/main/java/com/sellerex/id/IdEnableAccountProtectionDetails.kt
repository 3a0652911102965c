/*
 * Carries an email with its state and token, optional recovery codes with their token, and
 * optional phone details, and converts them to and from JSON and an Android Parcel. The Parcel
 * constructor and writeToParcel must agree field by field on order, and CREATOR sends framework
 * unparceling to that constructor. JSON reading requires email and emailState, while toJSONObject
 * leaves out every null field.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdEnableAccountProtectionDetails(
    val email: String,
    val emailState: String? = null,
    val emailAuthenticationToken: String? = null,
    val recoveryCodes: List<String>? = null,
    val recoveryCodesToken: String? = null,
    val phone: String? = null,
    val phoneState: String? = null,
    val phoneAuthenticationToken: String? = null
) : Parcelable {

    /**
     * Reads must mirror writeToParcel's order exactly, with the string list between the two token
     * strings. A missing email throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: throw IllegalStateException("Email cannot be null"),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * getString throws JSONException when email or emailState is absent. The other fields become
     * null when absent, JSON null or not a string. In recoveryCodes, null and non-string entries
     * are dropped, so ["a", null, 5] gives ["a"]. A missing or non-array value gives a null list.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("email"),
        jsonObject.getString("emailState"),
        jsonObject.opt("emailAuthenticationToken").takeIf { it !== JSONObject.NULL } as? String,
        jsonObject.optJSONArray("recoveryCodes")?.let { arr ->
            (0 until arr.length()).mapNotNull { index ->
                arr.opt(index).takeIf { it !== JSONObject.NULL } as? String
            }
        },
        jsonObject.opt("recoveryCodesToken").takeIf { it !== JSONObject.NULL } as? String,
        jsonObject.opt("phone").takeIf { it !== JSONObject.NULL } as? String,
        jsonObject.opt("phoneState").takeIf { it !== JSONObject.NULL } as? String,
        jsonObject.opt("phoneAuthenticationToken").takeIf { it !== JSONObject.NULL } as? String
    )

    /**
     * JSONObject.put with a null value stores no key, so null fields are absent from the output
     * rather than written as JSON null.
     */
    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("email", email)
        put("emailState", emailState)
        put("emailAuthenticationToken", emailAuthenticationToken)
        // The list is wrapped in a JSONArray. When the list is null, the key is omitted.
        put("recoveryCodes", recoveryCodes?.let { JSONArray(it) })
        put("recoveryCodesToken", recoveryCodesToken)
        put("phone", phone)
        put("phoneState", phoneState)
        put("phoneAuthenticationToken", phoneAuthenticationToken)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(emailState)
        parcel.writeString(emailAuthenticationToken)
        // A null list is written as a -1 length, which createStringArrayList reads back as null.
        parcel.writeStringList(recoveryCodes)
        parcel.writeString(recoveryCodesToken)
        parcel.writeString(phone)
        parcel.writeString(phoneState)
        parcel.writeString(phoneAuthenticationToken)
    }

    override fun describeContents(): Int = 0

    /**
     * A companion object named CREATOR becomes the static CREATOR field that Parcelable
     * unparceling looks up.
     */
    companion object CREATOR : Parcelable.Creator<IdEnableAccountProtectionDetails> {
        override fun createFromParcel(parcel: Parcel): IdEnableAccountProtectionDetails =
            IdEnableAccountProtectionDetails(parcel)

        override fun newArray(size: Int): Array<IdEnableAccountProtectionDetails?> =
            arrayOfNulls(size)
    }
}
