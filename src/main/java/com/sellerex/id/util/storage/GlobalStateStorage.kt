/*
 * Holds app-wide state, including the hidden shared accounts, in a Storage. It persists that state
 * as one JSON string under the data key of the GlobalState preferences file. The init block starts
 * loading that entry, and missing or invalid JSON gives an empty GlobalState. onStateChanged
 * writes the whole state back after each change that leaves the state different.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.util.Log
import com.sellerex.id.model.GlobalState
import com.sellerex.id.util.task
import org.json.JSONException
import org.json.JSONObject

class GlobalStateStorage(
    val context: Context
) : Storage<GlobalState>() {

    companion object {
        internal const val PREFERENCES_KEY = "GlobalState"
        private const val DATA_KEY = "data"

        /**
         * Removes only the stored copy through task; the state held in memory by an existing
         * instance is not reset.
         */
        fun clearPersistentStorage(context: Context) {
            task(ClearGlobalStateTask(context))
        }
    }

    private sealed class Action : Actionable<GlobalState> {
        data class ResetTo(val state: GlobalState) : Action() {
            override operator fun invoke(state: GlobalState?): GlobalState = this.state
        }

        data class HideSharedAccount(val sharedAccount: String) : Action() {
            override operator fun invoke(state: GlobalState?): GlobalState =
                if (state != null) {
                    // Hiding an id that is already hidden leaves the set equal, so no save
                    // follows.
                    state.copy(hiddenSharedAccounts = state.hiddenSharedAccounts + sharedAccount)
                } else {
                    GlobalState(hiddenSharedAccounts = setOf(sharedAccount))
                }
        }
    }

    init {
        // Starts the load once per instance; unlike ClientStateStorage, there is no deferred to
        // await its completion.
        loadFromPersistentStorage()
    }

    private fun loadFromPersistentStorage() {
        Log.d("GlobalStateStorage", "load from persistent storage")

        task {
            val data = context
                .getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                ?.getString(DATA_KEY, null)

            val state = if (data != null) {
                try {
                    GlobalState(JSONObject(data))
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            } ?: GlobalState()

            action(Action.ResetTo(state))
        }
    }

    private fun saveToPersistentStorage(state: GlobalState) {
        // Rewrites the entire state on every save, replacing the previous JSON string.
        task {
            context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .apply {
                    putString(DATA_KEY, state.toJSONObject().toString())
                    apply()
                }

            Log.d("GlobalStateStorage", "saved to persistent storage")
        }
    }

    fun hideSharedAccount(supercellId: String) {
        action(Action.HideSharedAccount(supercellId))
    }

    override fun onStateChanged(oldState: GlobalState?, newState: GlobalState?) {
        if (oldState != null && newState != null && oldState != newState) {
            saveToPersistentStorage(newState)
        }
    }
}
