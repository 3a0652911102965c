/*
 * Confirm-dialog callback that logs a "Donate <name>" click event in the Donate category through
 * shared analytics, then runs the supplied follow-up action.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId

private class DonateConfirmHandler(
    private val donateName: String,
    private val onConfirmed: (() -> Unit)
) : (ConfirmDialogFragment) -> Unit {
    override fun invoke(confirmDialogFragment: ConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Donate $donateName",
            "click",
            "Donate"
        )
        onConfirmed.invoke()
    }
}
