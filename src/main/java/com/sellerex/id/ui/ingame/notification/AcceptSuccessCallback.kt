/*
 * Reports a successful donation acceptance by queuing an ItemAddedToInventory notification. It
 * carries the donated shop item, the image key of its first application and arguments from the
 * original donation.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItem

internal class AcceptSuccessCallback(
    private val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : Function2<Activity, IdShopItem, Unit> {

    /**
     * The notification is built from donationReceived.shopItem, so the item argument does not
     * affect what is shown.
     */
    private fun notifyItemAddedToInventory(activity: Activity, item: IdShopItem) {
        SupercellId.sharedServices.notificationQueue.handleNotification(activity,
            IdNotification.VisibleNotification.ItemAddedToInventory(
                donationReceived.shopItem,
                "pass_${donationReceived.shopItem.applications.first()}.png",
                IdNotification.Args(donationReceived)
            )
        )
    }

    override fun invoke(p1: Activity, p2: IdShopItem) {
        notifyItemAddedToInventory(p1, p2)
    }
}
