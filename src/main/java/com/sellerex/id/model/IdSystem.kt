/*
 * Holds one system entry and converts it to and from JSON and Android parcels. The JSON
 * constructor and toJSONObject use the same keys, with the store link nested under
 * appStoreLinks.android. writeToParcel writes fields in the exact order the Parcel constructor
 * reads them, so each pair must change together.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdSystem(
    val name: String,
    val isNew: Boolean,
    val appStoreLink: String?,
    val deepLink: String?,
    val seasonPassDeepLink: String?,
    val season: IdSeason?,
) : KParcelable {

    /**
     * Looks up the English string for "game_name_" plus name, and falls back to the raw name when
     * the lookup returns null.
     */
    val analyticsName: String get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_$name") ?: name

    /**
     * Unlike analyticsName, this falls back to an empty string, so all systems without a localized
     * name share the same value.
     */
    val comparableName: String get() = SupercellId.sharedServices.localAssets.instantString("game_name_$name") ?: ""

    constructor(parcel: Parcel) : this(
        name = parcel.readString()!!,
        isNew = ParcelCompat.readBoolean(parcel),
        appStoreLink = parcel.readString(),
        deepLink = parcel.readString(),
        seasonPassDeepLink = parcel.readString(),
        season = parcel.readParcelable<IdSeason>(IdSeason::class.java.classLoader),
    )

    // Missing keys and JSON nulls fall back to defaults instead of throwing
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        name = data.getString("system"),
        isNew = data.opt("new") as? Boolean ?: false,
        appStoreLink = data.optJSONObject("appStoreLinks")?.opt("android") as? String,
        deepLink = data.opt("deeplink") as? String,
        seasonPassDeepLink = data.opt("seasonPassDeeplink") as? String,
        season = data.optJSONObject("season")?.let { IdSeason(it) },
    )

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IdSystem> {
            override fun createFromParcel(source: Parcel): IdSystem = IdSystem(source)

            override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
        }

        fun parse(data: JSONArray): List<IdSystem> {
            return buildList {
                for (i in 0 until data.length()) {
                    // Elements that are not objects are skipped, but an object without a system
                    // key still throws from the constructor.
                    val system = data.optJSONObject(i)?.let { IdSystem(it) }
                    if (system != null) add(system)
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("system", name)
        json.put("new", isNew)
        // The link is written only when present, and it is nested the same way the JSON
        // constructor reads it.
        appStoreLink?.let { json.put("appStoreLinks", JSONObject().apply { put("android", it) }) }
        // putOpt leaves out the key when the value is null, so a round trip returns null again.
        json.putOpt("deeplink", deepLink)
        json.putOpt("seasonPassDeeplink", seasonPassDeepLink)
        json.putOpt("season", season?.toJSONObject())
        return json
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        ParcelCompat.writeBoolean(dest, isNew)
        dest.writeString(appStoreLink)
        dest.writeString(deepLink)
        dest.writeString(seasonPassDeepLink)
        dest.writeParcelable(season, flags)
    }
}
