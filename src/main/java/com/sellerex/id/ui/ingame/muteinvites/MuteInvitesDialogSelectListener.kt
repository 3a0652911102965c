package com.sellerex.id.ui.ingame.muteinvites

import android.view.View
import com.sellerex.id.SupercellId

/**
 * Mutes invites for the chosen number of hours (mute takes seconds), then fades the dialog out.
 */
internal class MuteInvitesDialogSelectListener(
        private val fullHours: Long,
        private val dialog: MuteInvitesDialog,
        private val layout: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.notificationQueue.mute(fullHours * 60 * 60)
        dialog.dismissWithAnimation(layout)
    }
}
