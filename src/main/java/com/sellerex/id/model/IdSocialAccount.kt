/*
 * Models a social identity as either a plain scid string or an app account, read from JSON, from a
 * protocol message or from an Android Parcel. Each variant fills only its own accessor, and the
 * parcel and parse paths use that to pick the variant.
 */
package com.sellerex.id.model

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount as IdSocialAccountMessage
import org.json.JSONException
import org.json.JSONObject

sealed class IdSocialAccount : KParcelable {

    data class Scid(val value: String) : IdSocialAccount()
    data class AppAccount(val value: IdAppAccount) : IdSocialAccount()

    val scid: String?
        get() = (this as? Scid)?.value

    val appAccount: IdAppAccount?
        get() = (this as? AppAccount)?.value

    /**
     * Writes two nullable strings in fixed order; the one left null lets createFromParcel tell the
     * variants apart.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(scid)
            writeString(appAccount?.appAndAppAccount)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IdSocialAccount> = object : Parcelable.Creator<IdSocialAccount> {
            override fun createFromParcel(source: Parcel): IdSocialAccount {
                val scid = source.readString()
                val appAccount = source.readString()
                // scid is checked first, and a parcel where both strings are null is rejected.
                return when {
                    scid != null -> Scid(scid)
                    // The second string is turned back into an IdAppAccount by IdAppAccount.parse.
                    appAccount != null -> AppAccount(IdAppAccount.parse(appAccount))
                    else -> throw BadParcelableException("Could not create IdSocialAccount")
                }
            }

            override fun newArray(size: Int): Array<IdSocialAccount?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Missing or non-string fields count as absent. scid wins when both ids are present, and
         * an app account needs both appAccount and app.
         */
        fun parse(data: JSONObject): IdSocialAccount {
            val scid = data.opt("scid") as? String
            val appAccount = data.opt("appAccount") as? String
            val app = (data.opt("app") as? String)?.let { IdApp.parse(it) }
            return when {
                scid != null -> Scid(scid)
                appAccount != null && app != null -> AppAccount(IdAppAccount(appAccount, app))
                else -> throw JSONException("Could not parse account")
            }
        }

        /**
         * Returns null rather than throwing when the id case is null or unhandled, or when the
         * account or app string is empty.
         */
        fun parse(message: IdSocialAccountMessage): IdSocialAccount? = when (message.idCase ?: return null) {
            IdSocialAccountMessage.IdCase.ACCOUNT -> message.account.account.takeIf { it.isNotEmpty() }?.let { Scid(it) }
            IdSocialAccountMessage.IdCase.APP_ACCOUNT -> message.appAccount.run {
                val publicAccount = account.takeIf { it.isNotEmpty() }
                val parsedApp = app.takeIf { it.isNotEmpty() }?.let { IdApp.parse(it) }
                if (publicAccount != null && parsedApp != null) AppAccount(IdAppAccount(publicAccount, parsedApp)) else null
            }
            else -> null
        }
    }
}
