/*
 * Describes one linked game account and moves it between Parcel and JSON. The JSON constructor
 * accepts two shapes: a flat one with "system", "username", "progress" and "score" at top level,
 * or one naming an "application" with details under "account". Each private parser tries the flat
 * key first, then the nested one. toJSONObject always writes the flat shape and leaves out null
 * fields. The Parcel writer and the Parcel constructor must keep the same field order.
 */
package com.sellerex.id.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdConnectedSystem(
    val game: String,
    val username: String?,
    val progress: List<String>?,
    val score: Int?,
    val seasonPassActive: Boolean?
) : KParcelable {

    /**
     * writeValue keeps null for score and seasonPassActive, which writeInt could not.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(game)
        dest.writeString(username)
        dest.writeStringList(progress)
        dest.writeValue(score)
        dest.writeValue(seasonPassActive)
    }

    /**
     * Reads in the order writeToParcel wrote. game uses !!, so a parcel holding null there throws.
     */
    @SuppressLint("ParcelClassLoader")
    constructor(parcel: Parcel): this(
        game = parcel.readString()!!,
        username = parcel.readString(),
        progress = parcel.createStringArrayList(),
        score = parcel.readValue(null) as? Int,
        seasonPassActive = parcel.readValue(null) as? Boolean
    )

    /**
     * Throws JSONException when neither "system" nor "application" is present.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject): this(
        game = parseGame(jsonObject = jsonObject),
        username = parseUsername(jsonObject = jsonObject),
        progress = parseProgress(jsonObject = jsonObject),
        score = parseScore(jsonObject = jsonObject),
        seasonPassActive = parseSeasonPassActive(jsonObject = jsonObject)
    )

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject =
        JSONObject().apply {
            put("system", game)
            username?.let { put("username", it) }
            // fold works because JSONArray.put returns the same array.
            progress?.let { put("progress", it.fold(JSONArray()) { array, progress -> array.put(progress) } ) }
            score?.let { put("score", it) }
            seasonPassActive?.let { put("seasonPassActive", it) }
        }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IdConnectedSystem> {

            override fun createFromParcel(source: Parcel) = IdConnectedSystem(source)

            override fun newArray(size: Int) = arrayOfNulls<IdConnectedSystem>(size)
        }

        /**
         * Non-object entries are skipped, but a JSONException from one object stops the whole
         * parse.
         */
        fun parse(data: JSONArray): List<IdConnectedSystem> =
            (0 until data.length())
                .mapNotNull { index ->
                    data.optJSONObject(index)?.let { json -> IdConnectedSystem(json) }
                }

        /**
         * Without a "system" string, game comes from IdApp.parse on "application".
         */
        private fun parseGame(jsonObject: JSONObject): String =
            jsonObject.opt("system") as? String
                ?: IdApp.parse(jsonObject.getString("application")).game

        private fun parseUsername(jsonObject: JSONObject): String? =
            jsonObject.opt("username") as? String
                ?: jsonObject.optJSONObject("account")?.opt("name") as? String

        /**
         * A top-level array wins over account.progress. Non-string entries become empty strings,
         * so ["a", 3] gives ["a", ""].
         */
        private fun parseProgress(jsonObject: JSONObject): List<String>? =
            (jsonObject.optJSONArray("progress") ?: jsonObject.optJSONObject("account")?.optJSONArray("progress"))
                ?.let { array -> (0 until array.length()).map { (array.opt(it) as? String).orEmpty() } }

        /**
         * Only values held as Int count, so 2.5 gives null.
         */
        private fun parseScore(jsonObject: JSONObject): Int? =
            jsonObject.opt("score") as? Int
                ?: jsonObject.optJSONObject("account")?.opt("score") as? Int

        /**
         * No "account" fallback, unlike the other fields.
         */
        private fun parseSeasonPassActive(jsonObject: JSONObject): Boolean? =
            jsonObject.opt("seasonPassActive") as? Boolean
    }
}
