/*
 * Models a public profile in three forms: as fetched from the server, as built from an entry
 * without link or QR code, and as a local relationship change layered over another instance.
 * LocalChange overrides only relationship and forwards every other property to the wrapped value,
 * so local changes can stack into a chain. previousNonLocal unwinds such a chain to the first
 * non-local instance, and tag derives a display code from the account.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.HashTagCodeGenerator

internal sealed class IdPublicProfileData {
    abstract val account: IdSocialAccount
    abstract val name: String?
    abstract val image: ProfileImage
    abstract val relationship: IdRelationshipStatus
    abstract val universalLink: String?
    abstract val qrCodeUrl: String?
    abstract val blockIncomingFriendRequests: Boolean

    /**
     * Wrapping rather than copying keeps all other fields read live from previous; wrapping a
     * LocalChange in another LocalChange makes the chain one step deeper.
     */
    data class LocalChange(val previous: IdPublicProfileData,
                           override val relationship: IdRelationshipStatus) : IdPublicProfileData() {
        override val account: IdSocialAccount
            get() = previous.account
        override val name: String?
            get() = previous.name
        override val image: ProfileImage
            get() = previous.image
        override val universalLink: String?
            get() = previous.universalLink
        override val qrCodeUrl: String?
            get() = previous.qrCodeUrl
        override val blockIncomingFriendRequests: Boolean
            get() = previous.blockIncomingFriendRequests
    }

    data class FromEntry(override val account: IdSocialAccount,
                         override val name: String?,
                         override val image: ProfileImage,
                         override val relationship: IdRelationshipStatus,
                         override val blockIncomingFriendRequests: Boolean) : IdPublicProfileData() {
        /**
         * A FromEntry never carries a link or QR code, so both always read as null.
         */
        override val universalLink: String?
            get() = null
        override val qrCodeUrl: String?
            get() = null
    }

    data class FromServer(override val account: IdSocialAccount,
                          override val name: String?,
                          override val image: ProfileImage,
                          override val relationship: IdRelationshipStatus,
                          val availableSystems: List<IdSystem>,
                          val connectedSystems: List<IdConnectedSystem>,
                          override val universalLink: String?,
                          override val qrCodeUrl: String?,
                          override val blockIncomingFriendRequests: Boolean) : IdPublicProfileData() {
        /**
         * Copies every field of IdPublicProfile into the primary constructor by position, so the
         * argument order here must match the primary parameter list.
         */
        constructor(profile: IdPublicProfile) : this(profile.account,
                                                     profile.name,
                                                     profile.image,
                                                     profile.relationship,
                                                     profile.availableSystems,
                                                     profile.connectedSystems,
                                                     profile.universalLink,
                                                     profile.qrCodeUrl,
                                                     profile.blockIncomingFriendRequests)
    }

    val tag: String?
        get() {
            // Uses the code from scid when scid is non-null and toCode gives non-null; otherwise
            // falls back to appAccount's account, and yields null if both are missing.
            return account.scid?.let { HashTagCodeGenerator.toCode(it) }
                ?: account.appAccount?.account
        }

    val previousNonLocal: IdPublicProfileData
        get() {
            // Recursive: for a FromServer wrapped by two LocalChanges, this descends twice and
            // returns the FromServer, with recursion depth equal to the chain length.
            return if (this is LocalChange) {
                previous.previousNonLocal
            } else {
                this
            }
        }
}
