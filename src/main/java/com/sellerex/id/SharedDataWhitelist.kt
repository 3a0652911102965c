/*
 * Holds the package-to-fingerprint whitelist as a Deferred map, shared through SingletonHolder and
 * built from the application context. Construction runs a task that reads JSON from
 * SharedPreferences, or falls back to the built-in WHITELIST, and then completes the deferred that
 * starts out pending. Callers awaiting whitelist wait until that happens. update applies remote
 * JSON even after the load and stores it, so later instances load it instead of the defaults.
 * Changes to the map are serialized by locking on the instance.
 */
package com.sellerex.id

import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.util.SingletonHolder
import com.sellerex.id.util.task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject

internal class SharedDataWhitelist private constructor(context: Context) {
    private val context: Context

    /**
     * Starts incomplete. Anyone holding this object keeps the map it was first completed with.
     */
    private var _whitelist: Deferred<Map<String, String>> = CompletableDeferred()
    internal val whitelist get() = _whitelist

    init {
        this.context = context.applicationContext
        loadFromPersistentStorage()
    }

    companion object : SingletonHolder<SharedDataWhitelist, Context>(::SharedDataWhitelist) {
        private const val WHITELIST_SHARED_PREF = "SharedDataWhitelist"
        private const val WHITELIST_SHARED_PREF_KEY = "Whitelist"
        /**
         * Default entries, used when nothing is stored or the stored JSON fails to parse.
         */
        private val WHITELIST = JSONObject(
            mapOf(
                "com.sellerex.brawlstars" to "73:1A:29:E8:0B:7C:A8:9C:7E:9B:39:D3:81:82:1E:E8:DC:CD:1B:04:56:78:2F:78:86:50:94:5E:7D:60:D8:D3",
                "com.sellerex.boombeach" to "4E:06:BD:0A:53:1F:FE:9E:17:53:C5:23:8E:50:EA:B8:5B:02:F1:78:14:C0:FA:25:65:38:2C:C0:23:D1:57:02",
                "com.sellerex.clashofclans" to "9E:A1:46:D9:35:C0:BE:2E:4B:57:63:96:E6:A5:E1:DE:6D:CB:69:A7:1A:F4:E4:17:B0:A5:B8:FE:8E:0D:4D:9C",
                "com.sellerex.clashroyale" to "59:EA:9D:ED:5F:79:29:8A:50:10:3D:25:44:97:CA:71:CA:80:33:24:92:C7:49:37:50:44:87:9B:8F:09:93:57",
                "com.sellerex.hayday" to "22:65:E9:01:9D:3E:0A:FC:1A:05:53:1D:14:F4:FF:53:46:A3:23:F7:ED:D1:F7:22:16:71:B7:64:C0:CC:1B:AB",
                "com.sellerex.clashquest" to "15:A7:20:59:96:51:FB:1D:9F:A6:4F:58:5B:C9:58:85:A1:33:53:7B:85:9B:6C:2A:C9:E8:EF:51:39:FD:F6:D1",
            )
        )

        /**
         * Deletes the preferences file on API 24 and later, or clears its entries on older
         * versions. The whitelist already in memory is left unchanged.
         */
        fun clearPersistentStorage(context: Context) {
            task {
                if (Build.VERSION.SDK_INT >= 24) {
                    @Suppress("NewApi")
                    context.deleteSharedPreferences(WHITELIST_SHARED_PREF)
                } else {
                    val sharedPref = context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE) ?: return@task
                    with(sharedPref.edit() ?: return@task) {
                        clear()
                        apply()
                    }
                }
            }
        }
    }

    private fun loadFromPersistentStorage() {
        task {
            Log.d("SharedDataWhitelist", "load from persistent storage")
            val sharedPref = context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE)
            val json = sharedPref?.getString(WHITELIST_SHARED_PREF_KEY, null)?.let {
                try { JSONObject(it) } catch (e: JSONException) { null }
            }
            updateWhitelist(json ?: WHITELIST, false)
        }
    }

    private fun saveToPersistentStorage(json: JSONObject) {
        val storage = json.toString()
        Log.d("SharedDataWhitelist", "save to persistent storage $storage")
        val sharedPref = context.getSharedPreferences(WHITELIST_SHARED_PREF, Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            putString(WHITELIST_SHARED_PREF_KEY, storage)
            apply()
        }
    }

    private fun updateWhitelist(json: JSONObject, fromRemote: Boolean) {
        synchronized(this) {
            // A local load that finishes after a remote update is skipped, so it cannot overwrite
            // the newer map.
            if (_whitelist.isCompleted && !fromRemote) {
                return
            }
            // Keeps only entries whose value is a non-null String. For example,
            // {"a":"X","b":5,"c":null} gives {a=X}.
            val whitelist = json.keys().asSequence().map(fun(key) : Pair<String, String>? {
                return (json.opt(key).takeIf { it != JSONObject.NULL } as? String)?.let {
                    key to it
                }
            }).filterNotNull().toMap()

            Log.d("SharedDataWhitelist", "updateWhitelist: fromRemote: $fromRemote ${whitelist.keys}")

            val oldWhitelist = _whitelist
            // The first call completes the original deferred and wakes its waiters. Later calls
            // find it already completed, so a new completed deferred replaces it.
            if (oldWhitelist !is CompletableDeferred || !oldWhitelist.complete(whitelist)) {
                _whitelist = CompletableDeferred(whitelist)
            }
        }
    }

    /**
     * Memory is updated before storage, so callers see the new map even before the asynchronous
     * apply writes it.
     */
    fun update(json: JSONObject) {
        updateWhitelist(json, true)
        saveToPersistentStorage(json)
    }
}
