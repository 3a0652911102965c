/*
 * Reports a failed donation confirmation through the hosting main activity's error popup.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.ui.mainActivity

internal object ConfirmDonationErrorHandler : (MessagesTabFriendsFragment, Exception) -> Unit {
    override fun invoke(tab: MessagesTabFriendsFragment, error: Exception) {
        // With no main activity attached, the error is dropped.
        tab.mainActivity?.showErrorMessagePopup(error)
    }
}
