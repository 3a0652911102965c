/*
 * Confirm action for a donation dialog: logs a click event named after the donation target, then
 * runs the given callback, in that order.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

internal class DonateConfirmAction(private val donateTarget: String, private val onConfirmed: () -> Unit) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(dialog: ConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Donate $donateTarget", "click", "Donate")
        onConfirmed()
    }
}
