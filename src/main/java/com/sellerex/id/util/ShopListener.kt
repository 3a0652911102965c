/*
 * Turns stored shop data into product counts, received donations and claims in progress for the
 * configured game. It then hands all three lists to the global shop setter and records a donation
 * count in badge storage. Each list reads only the left side of shopItems and becomes an empty
 * list when the data or any step on the way is null.
 */
package com.sellerex.id.util

import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.util.storage.NotificationBadgeStorage
import com.sellerex.id.util.storage.ShopData

internal class ShopListener(
    private val configuration: IdConfiguration,
    private val storage: NotificationBadgeStorage,
) : (ShopData?) -> Unit {
    override fun invoke(p1: ShopData?) = applyShopData(p1)

    private fun applyShopData(data: ShopData?) {
        // Items listing this game are grouped by productId, so three items that share one id
        // become one product with quantity 3.
        val products = data?.shopItems?.left?.inventory?.filter {
            configuration.game in it.applications
        }?.let { items ->
            items.groupBy { it.productId }.map { (id, items) ->
                IdShopProduct(id, items.size)
            }
        } ?: emptyList()

        val donations = data?.shopItems?.left?.donationsReceived?.filter {
            configuration.game in it.applications
        }?.mapNotNull { itemMeta ->
            (itemMeta.status as? IdShopItemStatus.DonationReceived)?.let {
                IdShopDonation(itemMeta.id, itemMeta.productId, it.fromScid, it.name, it.image)
            }
        } ?: emptyList()

        val claimsInProgress = data?.shopItems?.left?.claimsInProgress?.filter {
            configuration.game in it.applications
        }?.mapNotNull { itemMeta ->
            (itemMeta.status as? IdShopItemStatus.ClaimInProgress)?.let {
                IdShopClaimInProgress(itemMeta.id, itemMeta.productId, it.claimToken)
            }
        } ?: emptyList()

        SupercellId.setShopItems(products, donations, claimsInProgress)
        // This counts every received donation before the game filter, so it can exceed the number
        // of donations passed above.
        storage.setReceivedDonationsTo(data?.shopItems?.left?.donationsReceived?.size ?: 0)
    }
}
