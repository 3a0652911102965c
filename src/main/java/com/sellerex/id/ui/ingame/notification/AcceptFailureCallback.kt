/*
 * Reports a failed donation acceptance by queuing a RequestFailed notification. It carries the
 * error's normalized text key, the image key of the item's first application and arguments from
 * the original donation.
 */
package com.sellerex.id.ui.ingame.notification

import android.app.Activity

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.util.NormalizedError

internal class AcceptFailureCallback(
    private val donationReceived: IdNotification.VisibleNotification.DonationReceived
) : Function2<Activity, Exception, Unit> {

    private fun notifyRequestFailed(activity: Activity, e: Exception) {
        SupercellId.sharedServices.notificationQueue.handleNotification(activity,
            IdNotification.VisibleNotification.RequestFailed(
                NormalizedError.from(e).textKey,
                "pass_${donationReceived.shopItem.applications.first()}.png",
                IdNotification.Args(donationReceived)
            )
        )
    }

    /**
     * The activity and exception arrive as p1 and p2, as passed by the accept request's failure
     * handler.
     */
    override fun invoke(p1: Activity, p2: Exception) {
        notifyRequestFailed(p1, p2)
    }
}
