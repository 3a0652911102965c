/*
 * Keeps per-account client state, such as seen in-game friends and seen new games, in a Storage
 * that is changed through Action objects. Each account's state is stored as JSON in the
 * ClientState preferences file, keyed by its supercellId. Construction starts loading that entry
 * and exposes its completion as loadedPromise. Later changes are written back from onStateChanged,
 * and nothing is read or written when no id is given.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.util.Log
import com.sellerex.id.model.ClientState
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

class ClientStateStorage(
    val context: Context,
    val supercellId: String?
) : Storage<ClientState>() {

    companion object {
        internal const val PREFERENCES_KEY = "ClientState"

        /**
         * Clears the whole preferences file through task, so the stored state of every account is
         * removed, not just this one's.
         */
        fun clearPersistentStorage(context: Context) {
            task(ClearClientStateTask(context))
        }
    }

    sealed class Action : Actionable<ClientState> {
        /**
         * Reset the current state.
         *
         * @param state new state.
         */
        data class ResetTo(val state: ClientState) : Action() {
            override operator fun invoke(state: ClientState?): ClientState = this.state
        }

        /**
         * Mark new in-game friends as seen by the player.
         *
         * @param seenFriends list of seenFriends
         */
        data class SawIngameFriends(val seenFriends: Iterable<String>) : Action() {
            /**
             * Merges by set union, so seeing {a, b} on top of {b, c} gives {a, b, c}. An
             * already-seen friend produces an equal state, which onStateChanged does not save.
             */
            override operator fun invoke(state: ClientState?): ClientState =
                if (state != null) {
                    state.copy(
                        seenInGameFriends = state.seenInGameFriends + seenFriends
                    )
                } else {
                    ClientState(seenInGameFriends = seenFriends.toSet())
                }
        }

        /**
         * Mark a game as seen.
         *
         * @param seenGame game that has been seen.
         */
        data class SawNewGame(val seenGame: String) : Action() {
            override operator fun invoke(state: ClientState?): ClientState =
                if (state != null) {
                    state.copy(
                        seenNewGames = state.seenNewGames + seenGame
                    )
                } else {
                    ClientState(seenNewGames = setOf(seenGame))
                }
        }
    }

    /**
     * Set while the object is being constructed, so loading starts at once; callers can await this
     * before relying on the state.
     */
    val loadedPromise: Deferred<Unit> = loadFromPersistentStorage()

    private fun loadFromPersistentStorage(): Deferred<Unit> {
        // Without an account id the state becomes empty at once, and the returned deferred is
        // already complete.
        if (supercellId.isNullOrEmpty()) {
            action(Action.ResetTo(ClientState()))
            return CompletableDeferred(Unit)
        }

        Log.d("ClientStateStorage", "load from persistent storage $supercellId")

        return task {
            val data = context
                .getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                ?.getString(supercellId, null)

            // A missing entry and malformed JSON both fall back to an empty ClientState instead of
            // failing the load.
            val state = if (data != null) {
                try {
                    ClientState(JSONObject(data))
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            } ?: ClientState()

            action(Action.ResetTo(state))
        }
    }

    private fun saveToPersistentStorage(state: ClientState) {
        if (supercellId.isNullOrEmpty()) {
            return
        }

        task {
            context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .apply {
                    putString(supercellId, state.toJSONObject().toString())
                    apply()
                }

            Log.d("ClientStateStorage", "saved to persistent storage $supercellId")
        }
    }

    override fun onStateChanged(oldState: ClientState?, newState: ClientState?) {
        // Skips saving when either state is null or nothing changed, so a repeated action causes
        // no write.
        if (oldState != null && newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }
}
