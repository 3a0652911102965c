/*
 * Keeps the localized strings for one language in memory and calls registered callbacks when their
 * keys get values. Strings come from `.strings` files of `"key" = "value";` lines, and the bundled
 * English file always fills the fallback map. `update` and `putData` parse on a background `task`
 * and pass the result to `updateSwitchMapper`. The mapper's first lambda swaps both maps and then
 * calls `callReceivers`. `getItem` answers from whatever is loaded now and registers the callback
 * until a non-default value arrives.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.sellerex.id.util.SwitchMapper
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CompletableDeferred

class LocalizationAssetCache(
    internal val context: Context
) {
    companion object {
        /**
         * Group 1 is the key and group 2 the value, so `"title" = "Hi";` yields title → Hi; any
         * line of another shape is not matched.
         */
        internal val lineRegex = Regex("\"(.+)\" = \"(.*)\";")

        /**
         * Unescapes only `\"` and `\n` in values, so `"a" = "say \"x\"\n";` gives a → say "x" plus
         * a newline; on a duplicate key, `toMap` keeps the last line's value.
         */
        internal fun parse(stream: InputStream): Map<String, String> {
            return stream.bufferedReader(Charsets.UTF_8).lineSequence()
                .filter { !it.isBlank() }
                .map { lineRegex.find(it) }
                .filterNotNull()
                .filter { it.groupValues.size == 3 }
                .map { match ->
                    match.groupValues[1] to match.groupValues[2]
                            .replace("\\\"", "\"")
                            .replace("\\n", "\n")
                }
                .toMap()
        }
    }

    /**
     * Holds the strings for `currentLanguage` loaded from a stream or from disk; it is empty until
     * the first load finishes and is cleared at once when the language changes.
     */
    @Volatile
    private var cache: Map<String, String> = emptyMap()

    /**
     * Parsed from the bundled `defaultEnglish.strings` on the first update and then reused while
     * non-empty; every lookup falls back to it.
     */
    @Volatile
    internal var defaultEnglishCache: Map<String, String> = emptyMap()

    /**
     * Null until `update` runs and again after `clearFromMemoryCache`, so the next `update` always
     * counts as a language change.
     */
    var currentLanguage: String? = null
        private set

    /**
     * Callbacks per key that have not yet received a value from `cache`; access is guarded by
     * locking on the map itself.
     */
    private val missingStringReceivers = mutableMapOf<String, MutableSet<(String) -> Unit>>()

    private val updateSwitchMapper = SwitchMapper<UpdateLanguageResult>({ result ->
        defaultEnglishCache = result.defaultEnglishCache
        // A null result cache means neither a stream nor a file on disk was found, so the previous
        // map is kept.
        result.cache?.let { cache = it }
        callReceivers()
    }, { e ->
        Log.e("LocalizationAssetCache", "Failed to update", e)
    })

    private fun addMissingAssetReceiver(key: String, receiver: (String) -> Unit) {
        synchronized(missingStringReceivers) {
            if (missingStringReceivers.containsKey(key)) {
                missingStringReceivers[key]!!.add(receiver)
            } else {
                missingStringReceivers[key] = mutableSetOf(receiver)
            }
        }
    }

    /**
     * Runs after every applied update, including a clear, and gives each waiting callback the
     * `cache` value or else the English default; keys with neither are skipped.
     */
    private fun callReceivers() {
        synchronized(missingStringReceivers) {
            for ((key, receivers) in missingStringReceivers) {
                val fromServer = cache[key]
                // prefer to fallback to bundled values, we don't have any fallback for bundled
                val value = fromServer ?: defaultEnglishCache[key] ?: continue
                if (receivers.isNotEmpty()) {
                    val mainLooper = Looper.getMainLooper()
                    // Callbacks run directly on the main thread, or are posted to it with the same
                    // value captured.
                    if (Looper.myLooper() == mainLooper) {
                        for (receiver in receivers) {
                            Log.d(
                                "LocalizationAssetCache",
                                "Localization callback from ${if (fromServer == null) "defaults" else "remote server"}"
                            )
                            receiver.invoke(value)
                        }
                    } else {
                        val handler = Handler(mainLooper)
                        for (receiver in receivers) {
                            handler.post {
                                Log.d(
                                    "LocalizationAssetCache",
                                    "Localization callback from ${if (fromServer == null) "defaults" else "remote server"}"
                                )
                                receiver.invoke(value)
                            }
                        }
                    }
                    // only remove receivers after a successfully fetch from server (i.e. fromServer not null)
                    if (fromServer != null) {
                        // Callbacks fed only from defaults stay registered so a later remote value
                        // still reaches them.
                        receivers.clear()
                    }
                }
            }
        }
    }

    private fun getAssetPath(language: String): String {
        // For language "de" this gives `Localizations/de/SupercellID.strings` under the local
        // assets directory.
        return "Localizations/$language/SupercellID.strings"
    }

    internal fun getFile(language: String): File? {
        return AssetCache.getLocalAssetsDir(context)?.let { File(it, getAssetPath(language)) }
    }

    fun allKeys(): Set<String> {
        // Lists English keys only while no language map is loaded.
        return if (cache.isNotEmpty()) cache.keys else defaultEnglishCache.keys
    }

    fun clearFromMemoryCache() {
        currentLanguage = null
        val emptyMap = emptyMap<String, String>()
        // Sends two empty maps through the mapper, which empties both maps when applied and then
        // calls `callReceivers`, which finds nothing to deliver.
        updateSwitchMapper.next(CompletableDeferred(UpdateLanguageResult(emptyMap, emptyMap)))
    }

    fun getItem(key: String, receiver: (String) -> Unit) {
        val fromServer = cache[key]
        // A key missing from both maps gives the empty string.
        val value = fromServer ?: defaultEnglishCache[key] ?: ""
        // The callback is always called once right away, even with defaults or "", and may be
        // called again later.
        runInMainThread { receiver(value) }
        if (fromServer == null) {
            addMissingAssetReceiver(key, receiver)
        }
    }

    fun getItemFromCache(key: String): String? {
        return cache[key] ?: defaultEnglishCache[key]
    }

    fun getItemFromDefaultEnglishCache(key: String): String? {
        return defaultEnglishCache[key]
    }

    /**
     * Puts strings file as file and also updates cache.
     * Will remove file if writing to disk failed.
     * @param language The language code for localization
     * @param data of the strings file
     * @return true if data was written successfully, false if the target directory is unavailable.
     * @throws IOException if writing to disk failed.
     */
    @Throws(FileNotFoundException::class)
    fun putData(language: String, data: ByteArray): Boolean {
        // Returns false when no local assets directory is available or when the parent directory
        // cannot be created.
        val file = getFile(language)
        val dir = file?.parentFile ?: return false
        if (!dir.isDirectory && !dir.mkdirs()) return false
        try {
            file.writeBytes(data) // may throw exception, so checked below
        } catch (e: IOException) {
            // A partly written file is removed so that a later `update` does not parse it from
            // disk.
            file.delete()
            throw e
        } finally {
            // update the cache from the given data even if writing to disk failed
            update(language, data.inputStream())
        }
        return true
    }

    fun update(language: String, stream: InputStream? = null) {
        // Clearing here rather than in the background task means lookups never mix two languages
        // while parsing runs.
        if (language != currentLanguage) {
            currentLanguage = language
            // clear cache directly to make sure there is never a mix
            cache = emptyMap()
        }
        updateSwitchMapper.next(task {
            // The first argument reuses the loaded English map or parses the bundled asset.
            UpdateLanguageResult(defaultEnglishCache.takeIf { it.isNotEmpty() }
                ?: context.resources.assets
                    .open("defaultEnglish.strings").use { parse(it) },
                (stream ?: getFile(language)?.takeIf(File::isFile)?.also {
                    Log.d("LocalizationAssetCache", "Localization callback from disk fetch")
                }?.inputStream())?.use { parse(it) }
            )
        })
    }

    /**
     * Carries both parsed maps from the background task to the mapper; a null `cache` means
     * nothing was loaded.
     */
    private data class UpdateLanguageResult(
        val defaultEnglishCache: Map<String, String>,
        val cache: Map<String, String>?
    )
}
