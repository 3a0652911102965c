package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.getMainActivity

/**
 * Shows an error popup; does nothing when the fragment has no MainActivity.
 */
internal object AcceptFailureHandler : (IngameFriendRequestsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendRequestsFragment, error: Exception) {
        fragment.getMainActivity()?.showErrorMessagePopup(error)
    }
}
