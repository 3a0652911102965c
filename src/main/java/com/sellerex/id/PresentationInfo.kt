/*
 * Defines the closed set of targets the program can be asked to present, each as a Parcelable
 * subtype so it can travel in a Parcel. Parameterless targets are singleton objects that write
 * nothing, and their CREATOR hands back the same instance. Chat, PublicProfile and InviteToPlay
 * carry data. For each of those, writeToParcel and createFromParcel must handle the same fields in
 * the same order, because a Parcel stores values by position, not by name.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.model.readAccount
import com.sellerex.id.model.writeAccount
import com.sellerex.id.util.KParcelable

/**
 * Because the class is sealed, every subtype is declared here, so a when over PresentationInfo can
 * cover all ten cases without an else branch.
 */
sealed class PresentationInfo : KParcelable {
    object Login : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<Login> = object : Parcelable.Creator<Login> {
            override fun createFromParcel(source: Parcel): Login = Login
            override fun newArray(size: Int): Array<Login?> = arrayOfNulls(size)
        }
        /**
         * Only Login, AddFriends, FriendRequests and ProfileSelector declare forcedView, and the
         * base type does not expose it.
         */
        val forcedView = "login"
        /**
         * Writes nothing because the singleton has no state, and createFromParcel reads nothing
         * back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    object Connect : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<Connect> = object : Parcelable.Creator<Connect> {
            override fun createFromParcel(source: Parcel): Connect = Connect
            override fun newArray(size: Int): Array<Connect?> = arrayOfNulls(size)
        }
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    object IngameFriends : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<IngameFriends> = object : Parcelable.Creator<IngameFriends> {
            override fun createFromParcel(source: Parcel): IngameFriends = IngameFriends
            override fun newArray(size: Int): Array<IngameFriends?> = arrayOfNulls(size)
        }
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    object AddFriends : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<AddFriends> = object : Parcelable.Creator<AddFriends> {
            override fun createFromParcel(source: Parcel): AddFriends = AddFriends
            override fun newArray(size: Int): Array<AddFriends?> = arrayOfNulls(size)
        }
        val forcedView = "add-friends"
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    object FriendRequests : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<FriendRequests> = object : Parcelable.Creator<FriendRequests> {
            override fun createFromParcel(source: Parcel): FriendRequests = FriendRequests
            override fun newArray(size: Int): Array<FriendRequests?> = arrayOfNulls(size)
        }
        val forcedView = "friend-requests"
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    object ProfileSelector : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<ProfileSelector> = object : Parcelable.Creator<ProfileSelector> {
            override fun createFromParcel(source: Parcel): ProfileSelector = ProfileSelector
            override fun newArray(size: Int): Array<ProfileSelector?> = arrayOfNulls(size)
        }
        val forcedView = "profile-selector"
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    /**
     * As a data class, two Chats with the same feedId are equal, unlike PublicProfile and
     * InviteToPlay, which compare by reference.
     */
    data class Chat(val feedId: String) : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(feedId)
        }
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Chat> = object : Parcelable.Creator<Chat> {
                // The !! cannot fail on data written above, since feedId is non-null; it throws
                // only if the slot holds null or is read out of position.
                override fun createFromParcel(source: Parcel): Chat = Chat(source.readString()!!)
                override fun newArray(size: Int): Array<Chat?> = arrayOfNulls(size)
            }
        }
    }
    object Messages : PresentationInfo() {
        @JvmField val CREATOR: Parcelable.Creator<Messages> = object : Parcelable.Creator<Messages> {
            override fun createFromParcel(source: Parcel): Messages = Messages
            override fun newArray(size: Int): Array<Messages?> = arrayOfNulls(size)
        }
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
    class PublicProfile(
            val profileId: String?,
            val account: IdSocialAccount?,
            val name: String?,
            val image: ProfileImage,
            val sourceUrl: String?
    ): PresentationInfo() {
        /**
         * The write order is profileId, account, name, image, sourceUrl, and createFromParcel
         * reads in that same order; reordering either side shifts every later value. Nullable
         * strings are written as null and read back as null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            dest.writeAccount(account)
            dest.writeString(name)
            dest.writeParcelable(image, flags)
            dest.writeString(sourceUrl)
        }
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<PublicProfile> = object : Parcelable.Creator<PublicProfile> {
                override fun createFromParcel(source: Parcel): PublicProfile = PublicProfile(
                    profileId = source.readString(),
                    account = source.readAccount(),
                    name = source.readString(),
                    image = source.readParcelable<ProfileImage>(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
                    sourceUrl = source.readString()
                )
                override fun newArray(size: Int): Array<PublicProfile?> = arrayOfNulls(size)
            }
        }
    }

    class InviteToPlay(val type: String, val payload: String): PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }
        companion object {
            @JvmField val CREATOR: Parcelable.Creator<InviteToPlay> = object : Parcelable.Creator<InviteToPlay> {
                override fun createFromParcel(source: Parcel): InviteToPlay = InviteToPlay(
                    type = source.readString()!!,
                    payload = source.readString()!!
                )
                override fun newArray(size: Int): Array<InviteToPlay?> = arrayOfNulls(size)
            }
        }
    }
}
