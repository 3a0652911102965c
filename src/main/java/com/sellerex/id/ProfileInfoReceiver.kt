/*
 * Applies a server profile reply to the shared services: profile data, the received-invites badge,
 * and shop items with their auto-claim timer. It then reports the filtered friend list to the
 * delegate.
 */
package com.sellerex.id

import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdShopItems

private class ProfileInfoReceiver(private val expectedToken: String?) : (IdProfileInfo) -> Unit {
    override fun invoke(profileInfo: IdProfileInfo) {
        with(SupercellId) {
            // Replies fetched under an older bearer token are ignored.
            if (expectedToken == sharedServices.socialApi.bearer) {
                sharedServices.profile.updateFromServer(profileInfo)
                sharedServices.notificationBadge.setReceivedInvitesTo(profileInfo.receivedInvitesCount)
                // When shop items are absent, the shop and the auto-claim timer are left
                // unchanged.
                profileInfo.shopItems?.let {
                    val shopItems = IdShopItems(it)
                    sharedServices.shop.setShopItems(shopItems)
                    sharedServices.notificationQueue.startAutoClaimTimer(shopItems.inventory)
                }
                // Friends without a Supercell ID are kept only if their app matches this game's
                // app.
                delegate?.friends(profileInfo.friends.filter { friend -> friend.supercellId != null || friend.app == sharedServices.configuration.app }.toTypedArray())
            }
        }
    }
}
