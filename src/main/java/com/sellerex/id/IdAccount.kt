/*
 * Holds one account, built from a JSON object or a Parcel and written back to either form, while
 * parse turns a JSON array into a list of accounts. The Parcel constructor reads fields in the
 * exact order writeToParcel writes them, so the two must change together.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.os.ParcelCompat
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdAccount(
    val supercellId: String,
    val email: String?,
    val appAccount: String?,
    val scidToken: String,
    val error: String? = null,
    val rememberMe: Boolean = false,
) : KParcelable {
    /**
     * supercellId and scidToken are read as non-null, so a Parcel holding null in either slot
     * throws on !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        ParcelCompat.readBoolean(parcel),
    )

    // Missing keys, JSON nulls and values of another type all read as absent.
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("scid"),
        jsonObject.opt("email").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("appAccount").takeUnless { it == JSONObject.NULL } as? String
            ?: jsonObject.opt("playerId").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("scidToken").takeUnless { it == JSONObject.NULL } as? String ?: "",
        jsonObject.opt("error").takeUnless { it == JSONObject.NULL } as? String,
        jsonObject.opt("rememberMe").takeUnless { it == JSONObject.NULL } as? Boolean ?: false,
    )

    /**
     * Computed once at construction from scidToken; the JSON constructor turns a missing token
     * into an empty string, which makes this false.
     */
    internal val canShowProfile: Boolean = scidToken.isNotBlank()

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(supercellId)
        writeString(email)
        writeString(appAccount)
        writeString(scidToken)
        writeString(error)
        ParcelCompat.writeBoolean(this, rememberMe)
    }

    /**
     * Passes email, appAccount and error through nullIfEmpty, while supercellId and scidToken stay
     * as they are.
     */
    fun copyWithEmptyStringsAsNulls() = copy(
        email = email.nullIfEmpty(),
        appAccount = appAccount.nullIfEmpty(),
        error = error.nullIfEmpty(),
    )

    fun toJsonObject(): JSONObject = JSONObject().also { jsonObject ->
        jsonObject.put("scid", supercellId)
        // Null optional fields are left out instead of being written as JSON null, so the JSON
        // constructor reads them back as absent; appAccount is always written under "appAccount",
        // never "playerId".
        email?.let { jsonObject.put("email", it) }
        appAccount?.let { jsonObject.put("appAccount", it) }
        jsonObject.put("scidToken", scidToken)
        error?.let { jsonObject.put("error", it) }
        jsonObject.put("rememberMe", rememberMe)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdAccount> {
            override fun createFromParcel(source: Parcel): IdAccount = IdAccount(source)
            override fun newArray(size: Int): Array<IdAccount?> = arrayOfNulls(size)
        }

        /**
         * Skips array slots that are not JSON objects, and objects that throw while parsing, such
         * as one without "scid", logging a warning only for the latter; for [{"scid":"a"}, 5, {}]
         * the result holds only the account for a.
         */
        fun parse(data: JSONArray): List<IdAccount> {
            val result = mutableListOf<IdAccount>()
            for (i in 0 until data.length()) {
                val account: IdAccount? =
                    try {
                        data.optJSONObject(i)?.let { IdAccount(it) }
                    } catch (e: JSONException) {
                        Log.w("IdAccount", "JSON Parse error ${e.localizedMessage}")
                        null
                    }
                account?.let { result.add(it) }
            }
            return result
        }
    }
}
