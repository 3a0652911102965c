/*
 * Applies loaded profile info only when the token matches the social API bearer: the profile is
 * updated first, then the received-invites badge, then shop items when present, and finally the
 * delegate receives friends that have a Supercell ID or belong to this app.
 */
package com.sellerex.id

import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdShopItems

internal class ProfileInfoLoaded(
    private val scidToken: String
) : (IdProfileInfo) -> Unit {
    override fun invoke(result: IdProfileInfo) {
        onProfileInfoLoaded(result)
    }

    private fun onProfileInfoLoaded(it: IdProfileInfo) {
        if (scidToken == SupercellId.sharedServices.socialApi.bearer) {
            SupercellId.sharedServices.profile.updateFromServer(it)
            SupercellId.sharedServices.notificationBadge.setReceivedInvitesTo(it.receivedInvitesCount)
            // Without shop items, the existing shop contents and auto-claim timer are left
            // unchanged.
            if (it.shopItems != null) {
                val shopItems = IdShopItems(it.shopItems)
                SupercellId.sharedServices.shop.setShopItems(shopItems)
                SupercellId.sharedServices.notificationQueue.startAutoClaimTimer(shopItems.inventory)
            }
            // Keep friends that have a Supercell ID or belong to this app
            SupercellId.delegate?.friends(it.friends.filter {
                // Here it is the friend being filtered, shadowing the profile info parameter.
                it.supercellId != null || it.app == SupercellId.sharedServices.configuration.app
            }.toTypedArray())
        }
    }
}
