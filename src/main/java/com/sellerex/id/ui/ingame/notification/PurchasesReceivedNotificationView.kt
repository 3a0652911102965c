/*
 * Presents a purchases-received notification as its own dialog, while the notification dialog
 * holds only an empty placeholder view. onStart builds and shows that dialog and attaches a
 * dismiss listener that points back to this view. It then keeps the dialog reference and records a
 * show event and a show acknowledgement. onDismiss closes the dialog with animation only while the
 * reference is still held.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification

internal class PurchasesReceivedNotificationView(dialog: NotificationDialog, val purchasesReceived: IdNotification.VisibleNotification.PurchasesReceived) : NotificationDialog.NotificationView(dialog, purchasesReceived) {

    var purchasesReceivedDialog: PurchasesReceivedDialog? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        View(parent.context).apply {
            // Zero width and height keep the placeholder from taking any space in the layout.
            layoutParams = ViewGroup.LayoutParams(0, 0)
        }

    override fun onViewCreated(view: View) {
    }

    override fun onStart() {
        val newPurchasesReceivedDialog = PurchasesReceivedDialog(dialog.activity, purchasesReceived)
        newPurchasesReceivedDialog.setOnDismissListener(PurchasesReceivedDismissListener(newPurchasesReceivedDialog, this))
        newPurchasesReceivedDialog.show()

        purchasesReceivedDialog = newPurchasesReceivedDialog

        val id = SupercellId
        id.sharedServices.analytics.trackEvent("Purchases Received Notification", "show")
        id.sharedServices.eventApi.setAcknowledged("show", purchasesReceived.token)
    }

    override fun onDismiss() {
        purchasesReceivedDialog?.dismissWithAnimation()
    }
}
