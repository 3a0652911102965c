/*
 * Holds a donation-received notification's place in a NotificationDialog, while the content itself
 * appears in a separate DonationReceivedDialog. onStart opens that dialog with a
 * DonationDismissListener and reports "show". onDismiss and updateShopItem close the dialog from
 * this side.
 */
package com.sellerex.id.ui.ingame.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItemStatus

internal class DonationReceivedNotificationView(
        dialog: NotificationDialog,
        val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : NotificationDialog.NotificationView(dialog, donationReceived) {

    /**
     * Null before onStart and again after DonationDismissListener runs, so the safe calls below do
     * nothing once the dialog is gone.
     */
    var donationReceivedDialog: DonationReceivedDialog? = null

    // The notification itself is shown in a separate dialog, so this view is an empty placeholder.
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
            View(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(0, 0)
            }

    override fun onViewCreated(view: View) {}

    override fun onDismiss() {
        donationReceivedDialog?.dismissWithAnimation()
    }

    override fun onStart() {
        donationReceivedDialog = DonationReceivedDialog(
                dialog = dialog,
                donationReceived = donationReceived
        ).apply {
            setOnDismissListener(DonationDismissListener(this, this@DonationReceivedNotificationView))
            show()
        }

        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "show")
        SupercellId.sharedServices.eventApi.setAcknowledged("show", donationReceived.token)
    }

    fun updateShopItem(status: IdShopItemStatus) {
        // Only a DonationReceived status keeps the notification; any other status fades this view
        // out and closes the separate dialog.
        if (status !is IdShopItemStatus.DonationReceived) {
            dialog.removeNotificationWithFadeOut(this)
            donationReceivedDialog?.dismissWithAnimation()
        }
    }
}
