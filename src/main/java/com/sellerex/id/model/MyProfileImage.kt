/*
 * Represents a user's own profile image as one of four cases and moves it through an Android
 * Parcel. writeToParcel writes the subclass's simple name, then that case's strings. CREATOR reads
 * the name back, picks the matching case and reads the same strings in the same order, so both
 * sides must change together.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

/**
 * User's own image model.
 */
sealed class MyProfileImage : KParcelable {
    object Empty : MyProfileImage()
    data class Avatar(val avatarImage: String) : MyProfileImage()
    data class Image(val url: String, val id: String) : MyProfileImage()
    data class UnderReviewImage(val url: String, val id: String) : MyProfileImage()

    companion object {
        /**
         * `CREATOR` field that is responsible for
         * creating [MyProfileImage] from the incoming [Parcel].
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<MyProfileImage> {
            override fun createFromParcel(parcel: Parcel): MyProfileImage {
                // A null or unknown type name throws ParcelFormatException, and a missing field
                // string fails the !! check.
                return when (val type = parcel.readString()) {
                    Empty::class.java.simpleName -> Empty
                    Avatar::class.java.simpleName -> Avatar(
                        parcel.readString()!!
                    )
                    Image::class.java.simpleName -> Image(
                        parcel.readString()!!, parcel.readString()!!
                    )
                    UnderReviewImage::class.java.simpleName -> UnderReviewImage(
                        parcel.readString()!!, parcel.readString()!!
                    )
                    else -> throw ParcelFormatException("Could not create IdMyImage from type $type")
                }
            }

            override fun newArray(size: Int): Array<MyProfileImage?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This name is the tag that CREATOR matches on, so renaming a subclass breaks parcels
        // written under the old name.
        dest.writeString(javaClass.simpleName)

        when (this) {
            is Empty -> {}
            is Avatar -> dest.writeString(avatarImage)
            is Image -> {
                // Writing url before id matches the read order in createFromParcel.
                dest.writeString(url)
                dest.writeString(id)
            }
            is UnderReviewImage -> {
                dest.writeString(url)
                dest.writeString(id)
            }
        }
    }
}
