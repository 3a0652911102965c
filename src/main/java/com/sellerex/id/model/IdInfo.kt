/*
 * Holds the lists of available and connected ID systems and converts them both ways between JSON
 * (the JSONObject constructor and toJSONObject) and Android parcels (the Parcel constructor,
 * writeToParcel and CREATOR). Connected systems are kept as bare strings but written to JSON as
 * objects with a "system" key, the same shape parseConnected reads back.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * SC ID system metadata.
 * <p>
 * Contains list of available and connected SC ID systems.
 */
data class IdInfo(
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<String>
) : KParcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them: the typed system list first,
     * then the strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(IdSystem.CREATOR)!!,
        parcel.createStringArrayList()!!
    )

    /**
     * Create IdInfo from JSONObject.
     *
     * @param data JSON object from which the IdInfo should be constructed
     */
    constructor(data: JSONObject) : this(
        parseSystems(data.optJSONArray("availableSystems")),
        parseConnected(data.optJSONArray("connectedSystems"))
    )

    /**
     * Encode this object into JSONObject.
     *
     * @return JSON object containing this data.
     */
    fun toJSONObject(): JSONObject = JSONObject().also {
        it.put("availableSystems", JSONArray().also {
            for (system in availableSystems) {
                it.put(system.toJSONObject())
            }
        })
        // Each name is wrapped as an object, so ["a"] is written as [{"system":"a"}].
        it.put(
            "connectedSystems",
            JSONArray(connectedSystems.map { JSONObject().put("system", it) })
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(availableSystems)
        dest.writeStringList(connectedSystems)
    }

    companion object {

        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<IdInfo> = object : Parcelable.Creator<IdInfo> {
            override fun createFromParcel(source: Parcel): IdInfo = IdInfo(source)

            override fun newArray(size: Int): Array<IdInfo?> = arrayOfNulls(size)
        }

        /**
         * A missing array gives an empty list, and entries that are not JSON objects are dropped,
         * so [obj, 5] yields one system.
         */
        private fun parseSystems(array: JSONArray?): List<IdSystem> {
            if (array == null) return emptyList()
            return List(array.length()) { i ->
                array.optJSONObject(i)?.let(::IdSystem)
            }.filterNotNull()
        }

        /**
         * An entry without a string "system" value is skipped, and the rest of the parse
         * continues.
         */
        private fun parseConnected(array: JSONArray?): List<String> {
            if (array == null) return emptyList()
            return List(array.length()) { i ->
                array.optJSONObject(i)?.opt("system") as? String
            }.filterNotNull()
        }
    }
}
