/*
 * Holds the badge inputs: count adds invites and donations, and important follows onboarding.
 */
package com.sellerex.id.util.storage

data class NotificationBadgeData(
    val needsOnboarding: Boolean,
    val receivedInvites: Int,
    val receivedDonations: Int
) {
    val count: Int
        get() = receivedInvites + receivedDonations
    val important: Boolean
        get() = needsOnboarding
}
