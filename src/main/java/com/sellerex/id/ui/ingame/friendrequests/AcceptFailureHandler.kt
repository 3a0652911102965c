/*
 * Shows the given error as a popup on the fragment's main activity; does nothing when that
 * activity is null.
 */
package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.mainActivity

internal object AcceptFailureHandler : (IngameFriendRequestsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendRequestsFragment, error: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(error)
    }
}
