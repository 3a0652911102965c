package com.sellerex.id.util.storage

import android.util.Log
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.subscribe

internal class PresenceStorage : Storage<Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>>() {

    private sealed class Action : Actionable<Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?> {
        data class ResetTo(val presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) : Action() {
            override fun invoke(previousState: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> {
                // accounts missing from the new presences are dropped
                val removedKeys = previousState?.keys?.minus(presences.keys) ?: emptySet()

                // Accounts in both maps get their per-app presences merged rather than replaced.
                // For example, previous {A, B} and new {A, C} give {A merged, C}, and B is
                // dropped.
                return (previousState.orEmpty() + presences.mapValues {
                    IdPresenceStatus.mergePresences(previousState?.get(it.key), it.value)
                }) - removedKeys
            }
        }
        data class Update(val added: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>,
                          val removed: List<IdSocialAccount>) : Action() {
            override fun invoke(previousState: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? {
                // With nothing added, a null previous state stays null. The removal below then
                // keeps it null rather than creating an empty map.
                val state = if (added.isNotEmpty()) previousState.orEmpty() + added.mapValues {
                    IdPresenceStatus.mergePresences(previousState?.get(it.key), it.value)
                } else previousState
                // Removal runs after the additions, so an account listed in both added and removed
                // ends up absent.
                return state?.minus(removed)
            }
        }
        // user states are merged automatically (instead of replacing what was previously there)
    }

    // returns all the presences, overriding previous data in memory
    fun getPresences() {
        // A failed fetch is only logged, and the stored presences are left unchanged.
        SupercellId.sharedServices.presenceApi.getState().subscribe({
            action(Action.ResetTo(it))
        }, {
            Log.w("PresenceStorage", "getPresences failed", it)
        })
    }

    // replaces all the presences in memory with the ones passed in argument
    fun resetTo(presences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>) {
        action(Action.ResetTo(presences))
    }

    fun update(added: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>,
               removed: List<IdSocialAccount>) {
        action(Action.Update(added, removed))
    }

    /**
     * Adds or updates the presences of the given account, or removes the account when presences is null.
     */
    fun update(account: IdSocialAccount, presences: Map<IdApp, IdPresenceStatus>?) {
        // Exactly one of added and removed is non-empty, depending on whether presences is null.
        val added = if (presences != null) mapOf(account to presences) else emptyMap()
        val removed = if (presences == null) listOf(account) else emptyList()
        update(added, removed)
    }
}
