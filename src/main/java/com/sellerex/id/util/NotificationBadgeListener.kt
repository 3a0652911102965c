/*
 * Forwards notification badge data to the global badge setter each time it is invoked.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.util.storage.NotificationBadgeData

internal object NotificationBadgeListener : (NotificationBadgeData?) -> Unit {
    override fun invoke(p1: NotificationBadgeData?) = applyNotificationBadge(p1)

    fun applyNotificationBadge(data: NotificationBadgeData?) {
        // A null value resets the badge to not important with a count of 0.
        SupercellId.setNotificationBadge(
            data?.important ?: false,
            data?.count ?: 0,
        )
    }
}
