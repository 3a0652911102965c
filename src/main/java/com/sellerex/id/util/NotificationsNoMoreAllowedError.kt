package com.sellerex.id.util

/**
 * Stops showing a queued notification once notifications were switched off meanwhile.
 */
class NotificationsNoMoreAllowedError : Exception()
