/*
 * Models a profile image as one of three cases (none, an avatar string or an image URL) and builds
 * it from nullable fields, a protocol message, the user's own image or a hash of any string. Each
 * instance is written to a Parcel as its case's simple class name followed by its one string
 * field, and CREATOR reads them back in that same order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.websocket.proxy.protocol.common.IdImage

/**
 * Profile image data: empty, an avatar or an image URL.
 */
sealed class ProfileImage : KParcelable {
    // Profile image has not been set
    object Empty : ProfileImage()

    // Avatar described by its image string
    data class Avatar(val avatarImage: String) : ProfileImage()

    // Image given by its URL
    data class Image(val url: String) : ProfileImage()

    companion object {
        /**
         * A URL takes precedence. With both arguments non-null the result is Image, and with both
         * null it is Empty.
         */
        fun create(avatarImage: String?, url: String?): ProfileImage {
            return when {
                url != null -> Image(url)
                avatarImage != null -> Avatar(avatarImage)
                else -> Empty
            }
        }

        // Get avatar with name and gradient picked from the string's hash
        fun createRandom(string: String): Avatar {
            // This uses the same 31-multiplier rolling hash as String.hashCode, so equal strings
            // pick the same avatar. For example, "ab" gives 31*97+98 = 3105, and with four names
            // that selects index 3105 % 4 = 1.
            var hash = 0
            for (element in string) {
                hash = 31 * hash + element.code
            }
            hash = kotlin.math.abs(hash)
            val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.NAMES)
            // One hash picks both the name and the gradient, taken modulo each list's own size. A
            // remote list that is missing falls back to a fixed value.
            val name = names?.get(kotlin.math.abs(hash % names.size)) ?: "archer"
            val gradients = SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigurationKey.GRADIENTS)
            val gradient = gradients?.get(kotlin.math.abs(hash % gradients.size)) ?: listOf("#E9E9E9", "#E9E9E9")
            // The avatar string is a leading 0, the name and the two gradient entries, separated
            // by commas.
            return Avatar("0,$name,${gradient[0]},${gradient[1]}")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileImage> = object : Parcelable.Creator<ProfileImage> {
            override fun createFromParcel(parcel: Parcel): ProfileImage {
                // The tag must match what writeToParcel wrote first. An unknown tag throws
                // ParcelFormatException instead of falling back to Empty.
                return when (val type = parcel.readString()) {
                    Empty::class.java.simpleName -> ProfileImage.Empty
                    Avatar::class.java.simpleName -> ProfileImage.Avatar(parcel.readString()!!)
                    Image::class.java.simpleName -> ProfileImage.Image(parcel.readString()!!)
                    else -> throw ParcelFormatException("Could not create IdImage from type $type")
                }
            }

            override fun newArray(size: Int): Array<ProfileImage?> = arrayOfNulls(size)
        }

        fun create(message: IdImage): ProfileImage {
            // Empty strings in the message count as absent, so an empty URL lets the avatar string
            // through.
            return create(message.avatarImage.takeIf { it.isNotEmpty() }, message.imageUrl.takeIf { it.isNotEmpty() })
        }

        fun create(myImage: MyProfileImage): ProfileImage {
            // An image still under review is shown by its URL, the same as an accepted image.
            return when (myImage) {
                is MyProfileImage.Empty -> Empty
                is MyProfileImage.Avatar -> Avatar(myImage.avatarImage)
                is MyProfileImage.Image -> Image(myImage.url)
                is MyProfileImage.UnderReviewImage -> Image(myImage.url)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The simple class name is the type tag, so renaming a case changes the value that
        // createFromParcel matches against.
        dest.writeString(this::class.java.simpleName)
        when (this) {
            is Empty -> {}
            is Avatar -> dest.writeString(avatarImage)
            is Image -> dest.writeString(url)
        }
    }

    /**
     * Empty yields an empty string, and the other cases return their one stored field.
     */
    val avatarStringOrUrl: String
        get() = when (this) {
            is Empty -> ""
            is Avatar -> avatarImage
            is Image -> url
        }
}
