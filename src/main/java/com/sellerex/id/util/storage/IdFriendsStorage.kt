/*
 * Keeps the friend list as IdFriendsData and changes it only through Action objects passed to
 * action. Lists reset from the profile request are flagged initial, while adds and removes are
 * not. onChange passes only non-initial lists to the constructor's callback, so the callback
 * reacts to local edits but not to the fetched list.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfileInfo
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.success
import kotlinx.coroutines.Deferred

internal typealias FriendsChangeCallback = (List<IdFriend>) -> Unit

internal class IdFriendsStorage(onChanges: FriendsChangeCallback) : Storage<IdFriendsData>() {
    // Forwards only non-initial friend list changes
    private val onChange: (IdFriendsData?) -> Unit = { data ->
        if (data != null && !data.initial) {
            onChanges(data.friends)
        }
    }

    init {
        onNextUi(onChange)
    }

    fun add(friends: List<IdFriend>) {
        action(Action.Add(friends))
    }

    /**
     * Each read calls getProfileInfo again, and its friends replace the stored list as initial
     * data, so no change callback fires.
     */
    val profileInfo: Deferred<IdProfileInfo>
        get() = SupercellId.sharedServices.socialApi.getProfileInfo().success { profileInfo ->
            action(Action.ResetTo(profileInfo.friends))
        }

    fun remove(account: IdSocialAccount) {
        action(Action.Remove(account))
    }

    private sealed class Action : Actionable<IdFriendsData> {
        data class ResetTo(val friends: List<IdFriend>) : Action() {
            override fun invoke(data: IdFriendsData?) =
                IdFriendsData(friends = friends, initial = true)
        }

        data class Remove(val account: IdSocialAccount) : Action() {
            override fun invoke(data: IdFriendsData?): IdFriendsData? {
                // With no current data there is nothing to edit, so null is returned.
                if (data == null) {
                    return null
                }

                val friendsWithoutRemoved =
                    data.friends.filterNot { it.account == account }
                return IdFriendsData(friends = friendsWithoutRemoved, initial = false)
            }
        }

        data class Add(val newFriends: List<IdFriend>) : Action() {
            override fun invoke(data: IdFriendsData?): IdFriendsData? {
                if (data == null) {
                    return null
                }

                // Example: stored [A, B] and new [B2, C], where B2 has B's account, gives [A, B2,
                // C]. Old entries stay first, and new ones replace matches by account.
                val existingAccounts = newFriends.map { it.account }
                val filteredFriends =
                    data.friends.filterNot { existingAccounts.contains(it.account) }
                val totalFriends = filteredFriends + newFriends

                return IdFriendsData(friends = totalFriends, initial = false)
            }
        }
    }
}
