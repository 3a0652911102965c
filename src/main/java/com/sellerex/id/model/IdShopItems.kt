/*
 * Splits shop items into four lists by status, with inventory holding both Available and
 * DonationAccepted items; all joins the lists back in that fixed order.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdShopItems(
    val inventory: List<IdShopItem>,
    val donationsSent: List<IdShopItem>,
    val donationsReceived: List<IdShopItem>,
    val claimsInProgress: List<IdShopItem>
) {
    val all = inventory + donationsSent + donationsReceived + claimsInProgress

    /**
     * The filters cover every sealed subtype, so each item lands in exactly one list and keeps its
     * relative order.
     */
    constructor(items: List<IdShopItem>)
            : this(
        items.filter {
            it.status is IdShopItemStatus.Available || it.status is IdShopItemStatus.DonationAccepted
        },
        items.filter { it.status is IdShopItemStatus.DonationSent },
        items.filter { it.status is IdShopItemStatus.DonationReceived },
        items.filter { it.status is IdShopItemStatus.ClaimInProgress }
    )

    companion object {
        fun parse(data: JSONArray) = IdShopItems(IdShopItem.parse(data))
    }
}
