/*
 * Keeps a RemoteConfiguration in memory and mirrors it to the "MyPreferences" shared preferences.
 * Construction loads the stored JSON and version into state. Later changes between two non-null
 * states are written back through task from onStateChanged. clear() empties both memory and the
 * file, and reset() installs a value, saving it itself when state was null.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.os.Build
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.task
import org.json.JSONException
import org.json.JSONObject

internal class RemoteConfigurationStorage(val context: Context) : Storage<RemoteConfiguration>() {
    private sealed class Action : Actionable<RemoteConfiguration?> {
        data class ResetTo(val state: RemoteConfiguration?) : Action() {
            override fun invoke(previousState: RemoteConfiguration?): RemoteConfiguration? = state
        }
    }

    init {
        loadFromPersistentStorage()
    }

    private fun loadFromPersistentStorage() {
        val sharedPref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

        val configString = sharedPref.getString("storedConfiguration", null)
        // A missing or unparseable stored string both fall back to an empty JSONObject, so the
        // loaded state is never null.
        val config = try {
            configString?.let(::JSONObject)
        } catch (e: JSONException) {
            null
        } ?: JSONObject()

        // Stays null when no version was ever stored.
        val version = sharedPref.getString("storedConfigurationVersion", null)

        action(Action.ResetTo(RemoteConfiguration(config, version)))
    }

    private fun saveToPersistentStorage(remoteConfiguration: RemoteConfiguration) {
        task {
            context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().apply {
                putString("storedConfiguration", remoteConfiguration.values.toString())
                // With a null version, the key is left untouched, so an earlier stored version
                // survives next to the new values.
                remoteConfiguration.version?.let {
                    putString("storedConfigurationVersion", it)
                }
                apply()
            }
        }
    }

    fun clear() {
        action(Action.ResetTo(null))
        task {
            // deleteSharedPreferences exists only from API 24; older devices empty the file
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences("MyPreferences")
            } else {
                context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().apply {
                    clear()
                    apply()
                }
            }
        }
    }

    fun reset(value: RemoteConfiguration) {
        // After clear() there is no previous state, so onStateChanged would not save this one.
        if (state == null) saveToPersistentStorage(value)
        action(Action.ResetTo(value))
    }

    /**
     * This writes only when both states are non-null and differ. The initial load from null and
     * clear() therefore never trigger a save; reset() saves a value that follows clear() itself.
     */
    override fun onStateChanged(previousState: RemoteConfiguration?, newState: RemoteConfiguration?) {
        previousState?.let {
            newState?.let {
                if (previousState != newState) {
                    saveToPersistentStorage(it)
                }
            }
        }
    }
}
