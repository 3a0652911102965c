package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.getMainActivity

/**
 * Reports a failed accept. Nothing is shown when getMainActivity() returns null.
 */
internal object ConfirmFailureHandler : (IngameFriendRequestsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendRequestsFragment, exception: Exception) {
        fragment.getMainActivity()?.showErrorMessagePopup(exception)
    }
}
