package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.mainActivity

/**
 * Reports a failed accept. Nothing is shown when mainActivity returns null.
 */
internal object ConfirmFailureHandler : (IngameFriendRequestsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendRequestsFragment, exception: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(exception)
    }
}
