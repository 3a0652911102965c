/*
 * Holds a season's start and end Dates and carries them through JSON, as millisecond longs under
 * startTime and endTime, and through a Parcel as two longs.
 */
package com.sellerex.id.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONObject

data class IdSeason(val start: Date, val end: Date) : KParcelable {
    constructor(jsonObject: JSONObject) : this(start = Date(jsonObject.getLong("startTime")), end = Date(jsonObject.getLong("endTime")))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Start is written before end, and the Parcel constructor reads them in that same order,
        // so changing the order on only one side swaps the two dates.
        dest.writeLong(start.time)
        dest.writeLong(end.time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSeason> = object: Parcelable.Creator<IdSeason> {
            override fun createFromParcel(source: Parcel): IdSeason {
                return IdSeason(source)
            }

            override fun newArray(size: Int): Array<IdSeason?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        // Uses the same keys that the JSONObject constructor reads, so this output parses back to
        // an equal IdSeason.
        jsonObject.put("startTime", this.start.time)
        jsonObject.put("endTime", this.end.time)
        return jsonObject
    }

    @SuppressLint("ParcelClassLoader")
    constructor(parcel: Parcel) :
            this(
        Date(parcel.readLong()),
        Date(parcel.readLong())
    )
}
