/*
 * Runs when an image report is confirmed. It sends a report for the scid and imageUrl held by the
 * given ReportImageClickListener, then logs a click analytics event for the report dialog.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment

class ReportImageConfirmListener(
        private val clickListener: ReportImageClickListener
) : (ConfirmDialogFragment) -> Unit {

    override fun invoke(p1: ConfirmDialogFragment) {
        confirmImageReport(p1)
    }

    private fun confirmImageReport(confirmDialogFragment: ConfirmDialogFragment) {
        SupercellId.sharedServices.socialApi.reportImage(this.clickListener.scid, this.clickListener.imageUrl)
        SupercellId.sharedServices.analytics.trackEvent(
            "Public Profile - Report Image Dialog",
            "click",
            "Report"
        )
    }
}
