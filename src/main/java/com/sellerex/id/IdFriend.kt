/*
 * Builds friend entries from either a JSON object or a websocket Friend message, pairing a parsed
 * social account with a name and a profile image. Either parse path yields null when the account
 * can't be built. The JSON path catches only JSONException, and the list parser drops the nulls.
 * The derived properties read through the account, using an empty string when it has no value.
 */
package com.sellerex.id

import android.util.Log
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.websocket.proxy.protocol.notifications.friends.Friend
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdFriend(val account: IdSocialAccount, val name: String, val image: ProfileImage) {
    /**
     * Null when the account has no app account.
     */
    val app: IdApp?
        get() = account.appAccount?.app

    val appAccount: String
        get() = account.appAccount?.account ?: ""

    val avatarImage: String
        get() = image.avatarStringOrUrl

    val supercellId: String
        get() = account.scid ?: ""

    companion object {

        fun parseFriend(jsonObject: JSONObject): IdFriend? {
            return try {
                val account = IdSocialAccount.parse(jsonObject)
                // A name that is absent, JSON null or not a string becomes an empty string rather
                // than failing the parse.
                val name = jsonObject.opt("name").takeIf { it !== JSONObject.NULL } as? String ?: ""
                val avatarImage = jsonObject.opt("avatarImage").takeIf { it !== JSONObject.NULL } as? String
                val imageUrl = jsonObject.opt("imageURL").takeIf { it !== JSONObject.NULL } as? String

                IdFriend(account, name, ProfileImage.create(avatarImage, imageUrl))
            } catch (e: JSONException) {
                Log.w("IdFriend", "JSON Parse error " + e.localizedMessage)
                null
            }
        }

        /**
         * Entries that are not objects, or whose parse fails, are skipped. The result keeps array
         * order but can be shorter than the array.
         */
        fun parseFriends(data: JSONArray): List<IdFriend> {
            return (0 until data.length()).mapNotNull { index ->
                data.optJSONObject(index)?.let { parseFriend(it) }
            }
        }

        /**
         * A message without an image passes two nulls to ProfileImage.create.
         */
        fun parseFriend(message: Friend): IdFriend? {
            return IdSocialAccount.parse(message.getAccount())?.let {
                IdFriend(
                    it,
                    message.getName(),
                    ProfileImage.create(message.getImage()?.avatarImage, message.getImage()?.imageUrl)
                )
            }
        }
    }
}
