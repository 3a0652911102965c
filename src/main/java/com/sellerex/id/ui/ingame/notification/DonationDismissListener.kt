/*
 * Handles the separate donation dialog closing: it clears the view's dialog reference, removes the
 * placeholder view from its notification dialog, and acknowledges the donation token with
 * "dismiss".
 */
package com.sellerex.id.ui.ingame.notification

import android.content.DialogInterface

import com.sellerex.id.SupercellId

internal class DonationDismissListener(
        private val dialog: DonationReceivedDialog,
        private val view: DonationReceivedNotificationView
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface?) {
        view.donationReceivedDialog = null
        dialog.dialog.removeNotificationView(view)
        SupercellId.sharedServices.eventApi.setAcknowledged("dismiss", dialog.donationReceived.token)

    }
}
