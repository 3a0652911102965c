/*
 * Models how the user stands toward another user as a sealed hierarchy: the singleton Strangers,
 * or one of three Acquaintance kinds that each carry a Date. writeToParcel and CREATOR must stay
 * in step: the type name goes first as a string, then the timestamp in milliseconds, but only for
 * Acquaintance kinds. parseJson builds the same values from a JSON object with a status string and
 * an optional numeric timestamp, and rejects an Acquaintance status that has no timestamp.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents the relationship between the user and another user.
 */
sealed class IdRelationshipStatus: KParcelable {
    /**
     * Unrelated user.
     */
    object Strangers: IdRelationshipStatus()

    /**
     * Status which indicates, that the user knows the requested user.
     */
    sealed class Acquaintance(val timestamp: Date): IdRelationshipStatus() {
        /**
         * User has sent a friend request to the requested user.
         */
        class RequestSent(timestamp: Date): Acquaintance(timestamp)

        /**
         * User has received a friend request from the requested user.
         */
        class RequestReceived(timestamp: Date): Acquaintance(timestamp)

        /**
         * User has a friend.
         */
        class Friends(timestamp: Date): Acquaintance(timestamp)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Picks the first RelationshipStatusType whose relatedClass() equals the runtime class;
        // first throws NoSuchElementException when nothing matches, so each subclass needs a
        // matching constant.
        val name = RelationshipStatusType.values().first { it.relatedClass() == this.javaClass }.name
        dest.writeString(name)
        when (this) {
            is Acquaintance -> {
                // Only Acquaintance kinds write a long after the name, and createFromParcel reads
                // one back for exactly those three types, so a field added here must also be read
                // there in the same order.
                dest.writeLong(timestamp.time)
            }
            else -> { }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdRelationshipStatus> =
            object : Parcelable.Creator<IdRelationshipStatus> {
                override fun createFromParcel(parcel: Parcel): IdRelationshipStatus {
                    // The name is uppercased before valueOf, so an unknown name throws
                    // IllegalArgumentException; ParcelFormatException covers only a null string.
                    val status = parcel.readString()
                        ?.let { RelationshipStatusType.valueOf(it.uppercase(Locale.ENGLISH)) }
                        ?: throw ParcelFormatException("Invalid parcel")
                    return when (status) {
                        // Strangers is an object, so no timestamp is read and the single instance
                        // is returned.
                        RelationshipStatusType.STRANGER -> Strangers
                        RelationshipStatusType.REQUEST_SENT -> {
                            val timestamp = Date(parcel.readLong())
                            Acquaintance.RequestSent(timestamp)
                        }
                        RelationshipStatusType.REQUEST_RECEIVED -> {
                            val timestamp = Date(parcel.readLong())
                            Acquaintance.RequestReceived(timestamp)
                        }
                        RelationshipStatusType.FRIEND -> {
                            val timestamp = Date(parcel.readLong())
                            Acquaintance.Friends(timestamp)
                        }
                    }
                }

                override fun newArray(size: Int): Array<IdRelationshipStatus?> =
                    arrayOfNulls(size)
            }

        fun parseJson(jsonObject: JSONObject): IdRelationshipStatus {
            // only Int and Long timestamps are accepted
            val timestamp = jsonObject.opt("timestamp")
                .takeIf { it != null && it != JSONObject.NULL }
                ?.let {
                    when (it) {
                        is Int -> it.toLong()
                        is Long -> it
                        else -> null
                    }
                }
                ?.let { Date(it) }

            val rawType = jsonObject.getString("status").uppercase(Locale.ENGLISH)
            // Status is matched case-insensitively, so "friend" becomes FRIEND; a missing key
            // throws JSONException and an unknown name throws IllegalArgumentException.
            val type = RelationshipStatusType.valueOf(rawType)

            return when (type) {
                RelationshipStatusType.STRANGER -> Strangers
                RelationshipStatusType.REQUEST_SENT -> {
                    // Acquaintance kinds need the timestamp, so {"status":"request_sent"} without
                    // one throws here, whereas {"status":"stranger"} never looks at it.
                    if(timestamp == null) throw JSONException("Invalid JSON")
                    Acquaintance.RequestSent(timestamp)
                }
                RelationshipStatusType.REQUEST_RECEIVED -> {
                    if(timestamp == null) throw JSONException("Invalid JSON")
                    Acquaintance.RequestReceived(timestamp)
                }
                RelationshipStatusType.FRIEND -> {
                    if(timestamp == null) throw JSONException("Invalid JSON")
                    Acquaintance.Friends(timestamp)
                }
            }
        }
    }
}
