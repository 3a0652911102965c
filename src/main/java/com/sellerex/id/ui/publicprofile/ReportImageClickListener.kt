/*
 * Records an analytics event for the tap, then shows a destructive confirm dialog. The dialog's
 * listener is given this object, so it can read scid and imageUrl once the user confirms.
 */
package com.sellerex.id.ui.publicprofile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.mainActivity

/**
 * Opens the report-image confirm dialog; the report is sent by ReportImageConfirmListener. The
 * button is hidden when scid or imageUrl is missing.
 */
class ReportImageClickListener(
        private val fragment: ProfileActionsDropDownFragment,
        scid: String?,
        imageUrl: String?
) : View.OnClickListener {
    /**
     * orEmpty turns a null scid into an empty string, so readers of this property never get null.
     */
    val scid = scid.orEmpty()
    val imageUrl = imageUrl.orEmpty()

    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Public Profile - Profile Actions Drop Down",
            "click",
            "Report Image"
        )

        // When the fragment has no main activity, no dialog is shown, but the analytics event has
        // already been sent.
        fragment.mainActivity?.showPopupDialog(
            ConfirmDialogFragment.Builder(
                "account_friend_profile_report_dialog_title",
                "account_friend_profile_report_dialog_ok",
                "account_friend_profile_report_dialog_cancel"
            ).destructive(true)
                .build().apply {
                    onConfirmListener = ReportImageConfirmListener(this@ReportImageClickListener)
                }
        )
    }
}
