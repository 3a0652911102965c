/*
 * Merges the per-batch error maps from an add-all run, shows one error popup, and hands only the
 * failed rows back to the fragment so they stay listed as unsent; with no errors nothing is shown
 * or updated.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

internal class AddAllResultHandler(
        private val friendsToUnsent: List<FriendRow>
) {
    fun onAddAllResult(fragment: IngameFriendsFragment, result: List<Map<String, Exception>>) {
        // Later maps overwrite earlier ones for the same app account.
        val processedFriendsWithErrors = result.fold(mutableMapOf<String, Exception>()) { acc, e -> acc.putAll(e); acc }

        if(processedFriendsWithErrors.isNotEmpty()) {
            // Any of these three error messages replaces the first error's popup with one generic
            // add-all message.
            val blockedError =
                processedFriendsWithErrors.entries.find { it.value.message in setOf("friend_request_blocked",
                    "friend_limit_exceeded_on_create", "friend_request_inbox_full") }

            if(blockedError == null) {
                val processedFriendsWithErrorsEntry = processedFriendsWithErrors.values.first()
                fragment.mainActivity
                    ?.showErrorMessagePopup(processedFriendsWithErrorsEntry)
            } else {
                fragment.mainActivity?.showErrorMessagePopup("cannot_add_all_ingame_friends")
            }

            // filter out all rows that have no error. Those were processed.
            val unsentRestRows = friendsToUnsent.filter { processedFriendsWithErrors.containsKey(it.appAccount) }

            fragment.updateFriends(unsentRestRows)
        }
    }
}
