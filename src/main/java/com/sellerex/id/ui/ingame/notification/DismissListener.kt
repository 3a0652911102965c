/*
 * Cleans up after a purchases-received dialog closes and reports the dismissal. The notification
 * view is detached from the dialog that hosts it. The received shop items are filtered to this
 * game and counted per product ID, then passed on. Last, the notification token is acknowledged as
 * dismissed.
 */
package com.sellerex.id.ui.ingame.notification

import android.content.DialogInterface

import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId

private class DismissListener(
    private val dialog: PurchasesReceivedDialog,
    private val notificationView: PurchasesReceivedNotificationView
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        notificationView.apply {
            purchasesReceivedDialog = null
            notificationView.dialog.removeNotificationView(this)
        }

        // Only items whose applications include the configured game count; for example, productIds
        // A, A and B become IdShopProduct(A, 2) and IdShopProduct(B, 1). If no item matches,
        // takeIf returns null and purchasesReceivedNotification is not called.
        this@DismissListener.dialog.purchasesReceived.shopItems
            .filter { shopItem ->
                shopItem.applications.contains(SupercellId.sharedServices.configuration.game)
            }
            .takeIf { shopItems ->
                shopItems.isNotEmpty()
            }
            ?.let { shopItems ->
                shopItems.groupBy { shopItem ->
                    shopItem.productId
                }.map { (productId, products) ->
                    IdShopProduct(productId, products.size)
                }.toTypedArray()
            }?.let { shopProducts ->
                SupercellId.purchasesReceivedNotification(shopProducts)
            }

        // This runs whether or not any products were reported, so the token is acknowledged on
        // every dismissal.
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", this.dialog.purchasesReceived.token)
    }
}
