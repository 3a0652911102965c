package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.getMainActivity

/**
 * Restores the one row whose request failed and shows the error.
 */
internal class SendRequestErrorHandler(private val row: FriendRow) {
    fun onSendFailure(fragment: IngameFriendsFragment, it: Exception) {
        fragment.getMainActivity()?.showErrorMessagePopup(it)

        fragment.rows?.also { rows ->
            val unsentRestRows = rows.filterIsInstance<FriendRow>().plus(row)
            fragment.updateFriends(unsentRestRows)
        }
    }
}
