/*
 * Callbacks through which the ID component reports results to the host app and asks it for
 * configuration, feature checks, in-game friends, link handling and the presenting Activity. Most
 * methods return Unit and only deliver data or failures, such as profile, friends, shop, presence
 * and invite events. Seven return values that the host supplies.
 */
package com.sellerex.id

import android.app.Activity

/**
 * External delegate protocol of Supercell ID
 */
interface SupercellIdDelegate {
    /**
     * Nullable, so an implementation may return no configuration at all.
     */
    fun getConfig() : IdConfiguration?
    fun profileInfoFailed()
    fun backgroundTimeout()
    fun setProfile(name : String?, profileImageUrl : String?, notification : Int)
    fun friends(friends : Array<IdFriend>)
    fun friendsChanged(friends : Array<IdFriend>)
    fun connectedGames(games : Array<IdConnectedGame>)
    fun connectedGamesFailed()
    /**
     * The image bytes may be null while the red, green and blue components still arrive as plain
     * Ints.
     */
    fun avatarImageData(rawImageData : ByteArray?, red : Int, green : Int, blue : Int, gameName : String?)
    fun bindAccount(token : String, eaBarMessage : String, eaBarPlatformId : String?, requireConfirmation : Boolean)
    fun loadAccount(token : String?, signForname: String, completeOnboarding: Boolean)
    fun logOut()
    fun setNotificationBadge(show : Boolean, count: Int)

    fun isPersonalisedOffersEnabled() : Boolean
    /**
     * The suppression only silences the unused warning; implementers must still provide these
     * members.
     */
    @Suppress("unused")
    fun isIngameFriendsEnabled() : Boolean
    @Suppress("unused")
    fun getIngameFriends() : Array<IdIngameFriend>
    fun setShopItems(productListings : Array<IdShopProduct>, previousDonations : Array<IdShopDonation>, oldClaims : Array<IdShopClaimInProgress>)
    fun isSelfHelpPortalAvailable() : Boolean
    fun openSelfHelpPortal()
    fun windowDidDismiss()
    @Suppress("unused")
    fun presentingActivity() : Activity?
    fun consumeLink(link: String) : Boolean
    /**
     * Both errMessage and status are nullable, so a result can arrive without either.
     */
    fun claimShopItemResult(productId : String, errMessage : String?, status: String?)
    fun purchasesReceivedNotification(productId : Array<IdShopProduct>)
    fun completeClaimShopItemResult(productId : String, errMessage: String?)

    fun resetPresences(resetPresences : Array<IdPresence>)
    fun updatePresences(updatePresences : Array<IdPresence>)

    fun invitedToPlay(fromAccounts : Array<String>, presenceIds : Array<String>)
    fun inviteToPlayFailed(presenceIds : Array<String>, destinationAccounts : Array<String>)
    fun inviteToPlayRejected(presenceId : String?, errMessage : String?)
}
