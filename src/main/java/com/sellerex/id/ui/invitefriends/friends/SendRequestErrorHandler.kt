/*
 * After a failed single friend request, shows the error and appends the row to the fragment's
 * friend rows so it appears unsent again; nothing is updated while rows is null.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

internal class SendRequestErrorHandler(private val row: FriendRow) {
    fun onSendFailure(fragment: IngameFriendsFragment, it: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(it)

        fragment.rows?.also { rows ->
            val unsentRestRows = rows.filterIsInstance<FriendRow>().plus(row)
            fragment.updateFriends(unsentRestRows)
        }
    }
}
