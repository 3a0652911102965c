package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.getMainActivity

/**
 * Reports a failed decline. Nothing is shown when getMainActivity() returns null.
 */
internal object DeclineFailureHandler : (IngameFriendRequestsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendRequestsFragment, exception: Exception) {
        fragment.getMainActivity()?.showErrorMessagePopup(exception)
    }
}
