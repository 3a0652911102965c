/*
 * Keeps notification badge state by turning each setter call into an Action passed to the
 * inherited action(); each Action maps the current NotificationBadgeData, possibly null, to a copy
 * with one field changed.
 */
package com.sellerex.id.util.storage

class NotificationBadgeStorage : Storage<NotificationBadgeData>() {

    fun setNeedsOnboardingTo(value: Boolean) = action(Action.SetNeedsOnboardingTo(value))
    fun setReceivedInvitesTo(count: Int) = action(Action.SetReceivedInvitesTo(count))
    fun addReceivedInvites(delta: Int) = action(Action.AddReceivedInvites(delta))
    fun setReceivedDonationsTo(count: Int) = action(Action.SetReceivedDonationsTo(count))

    private sealed class Action : Actionable<NotificationBadgeData> {
        data class SetNeedsOnboardingTo(val value: Boolean): Action() {
            override fun invoke(data: NotificationBadgeData?) = data?.copy(needsOnboarding = value) ?: NotificationBadgeData(value, 0, 0)
        }
        data class SetReceivedInvitesTo(val count: Int): Action() {
            /**
             * With no data yet, builds fresh data whose other fields are false and zero, so
             * SetReceivedInvitesTo(3) on null gives (false, 3, 0).
             */
            override fun invoke(data: NotificationBadgeData?) = data?.copy(receivedInvites = count) ?: NotificationBadgeData(false, count, 0)
        }
        data class AddReceivedInvites(val delta: Int): Action() {
            /**
             * Adds to the current count, so 2 with delta 3 gives 5; on null data the result is
             * null.
             */
            override fun invoke(data: NotificationBadgeData?) = data?.run { copy(receivedInvites = receivedInvites + delta) }
        }
        data class SetReceivedDonationsTo(val count: Int): Action() {
            override fun invoke(data: NotificationBadgeData?) = data?.copy(receivedDonations = count) ?: NotificationBadgeData(false, 0, count)
        }
    }
}
