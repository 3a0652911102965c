/*
 * When the purchases dialog closes, this detaches it from its notification view and reports this
 * game's received items as per-product counts. It then acknowledges the dismissal to the event API
 * with the notification token.
 */
package com.sellerex.id.ui.ingame.notification

import android.content.DialogInterface

import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId

internal class PurchasesReceivedDismissListener(
    private val purchasesDialog: PurchasesReceivedDialog,
    private val notificationView: PurchasesReceivedNotificationView
): DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        // Cleared first so the view's onDismiss no longer tries to close this already-dismissed
        // dialog.
        notificationView.purchasesReceivedDialog = null

        notificationView.dialog.removeNotificationView(notificationView)

        // Report the received items of this game, counted per product
        purchasesDialog.purchasesReceived.shopItems
            .filter { it.applications.contains(SupercellId.sharedServices.configuration.game) }
            .takeIf { it.isNotEmpty() }
            ?.groupBy { it.productId }
            ?.map { (productId, items) ->
                IdShopProduct(productId, items.size)
            }
            ?.toTypedArray()?.let {
                // Reached only if some item lists the current game; for example, product ids a, a,
                // b yield counts 2 and 1.
                SupercellId.purchasesReceivedNotification(it)
            }

        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", purchasesDialog.purchasesReceived.token)
    }
}
