/*
 * Tracks which remote assets (density-specific images, localizations, audio and video) are stored
 * on disk, and routes downloads and lookups to a separate cache for each kind. receivedAssetHashes
 * builds the expected map from asset path to MD5 out of the server's JSON, and missingLocalAssets
 * compares that map with the locally recorded hashes to decide what still needs fetching.
 * assetDownloaded picks a cache from the path segments and writes the data there, then checks the
 * data's MD5 against the expected map and persists the record to SharedPreferences. The init block
 * reloads that record on a background task, keeping only entries whose files still exist.
 * storeHash relies on receivedAssetHashes having filled remoteAssets first, because an unknown
 * path or a different hash calls fatalError.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import com.sellerex.id.SupercellId
import com.sellerex.id.fatalError
import com.sellerex.id.util.plusOptional
import com.sellerex.id.util.task
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal class LocalAssets(initialContext: Context) {

    /**
     * The application context is kept because this object holds it for its whole life.
     */
    private val context = initialContext.applicationContext

    // Map<AssetName, MD5Hash>
    // Constructor populates this Map using SharedPreferences, but of course only if those assets exist
    private val localAssets: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * The KeyValue Database as received. Values are expected to be in format AssetName : MD5Hash
     */
    private var remoteAssets: Map<String, String> = emptyMap()

    // Constant densityBucket for lifetime of device
    /**
     * Device density bucket.
     *
     * Constant for the lifetime of the device.
     */
    private val densityBucket = DensityBucket.getBucket(context.resources.displayMetrics.densityDpi)

    /**
     * Image cache whose disk directory is named after the device's density bucket, so each device
     * only stores images for its own bucket.
     */
    private val imageAssetCache = object: AssetCache<Drawable>(context) {
        override val directoryName = "Android/${this@LocalAssets.densityBucket.qualifier}"
        override fun parse(assetName: String, data: InputStream): Drawable {
            // Setting the TypedValue density to the bucket's dpi makes the decoded Drawable scale
            // as if it came from that density's resources.
            val value = TypedValue().apply { density = this@LocalAssets.densityBucket.dpi }
            return Drawable.createFromResourceStream(this@LocalAssets.context.resources, value, data, assetName)
                    ?: throw IOException("Failed to parse $assetName")
        }
    }
    private val localizationAssetCache = LocalizationAssetCache(context)
    internal val audioAssetCache = AudioAssetCache(context)
    internal val videoAssetCache = VideoAssetCache(context)


    /**
     * Loads assetdata from SharedPreferences on background
     *
     * SharedPreferences should contain, for its "all" Map, entries of AssetName:MD5Hash
     * for the assets we have stored as "local" assets.
     **/
    init {
        // Touching the companion initializes LocalizationAssetCache's companion on this thread
        // before the background task starts.
        LocalizationAssetCache.Companion
        task {
            val sp = context.getSharedPreferences(sharedPreferencesNameAssetHashes, Context.MODE_PRIVATE)
            // Every stored value is cast to String, so a non-String entry would throw inside the
            // task.
            val spList: Map<String, String> = sp.all.mapValues { it.value as String }
            val verifiedAssets = spList.filter { entry ->
                        val assetsDir = AssetCache.getLocalAssetsDir(context)
                        // An entry survives only if its file exists under the local assets
                        // directory; a null directory drops every entry.
                        assetsDir != null && File(assetsDir, entry.key).exists()
            }
            // This runs asynchronously, so localAssets can be empty for a short time after
            // construction; the ConcurrentHashMap allows reads meanwhile.
            localAssets.putAll(verifiedAssets)
        }
    }

    private companion object {
        const val defaultLanguage = "en"
        const val sharedPreferencesNameAssetHashes = "SupercellIdLocalAssetHashes"
    }

    private fun save() {
        val sp = context.getSharedPreferences(sharedPreferencesNameAssetHashes, Context.MODE_PRIVATE)
        val edit = sp.edit()
        // The store is cleared and then rewritten from the whole map, so removed assets also
        // disappear from disk; apply writes in the background.
        edit.clear()
        localAssets.forEach { (name, hash) ->
            edit.putString(name, hash)
        }
        edit.apply()
    }

    /** Stores the newly downloaded asset's md5Hash, on failure triggers fatal error */
    private fun storeHash(assetName: String, md5Hash: String) {
        Log.d("LocalAssets", "Downloaded new asset $assetName")
        val correctHash = remoteAssets[assetName]
        if (correctHash == null || correctHash != md5Hash) {
            fatalError("Calculated hash for asset $assetName is $md5Hash, should be $correctHash")
        }
        localAssets[assetName] = md5Hash
        save()
    }

    /**
     * Before any hashes arrive, remoteAssets is empty and every name is accepted; after that, the
     * full path must be a key, e.g. "logo.png" becomes "/Android/<qualifier>/logo.png".
     */
    private fun validateImageAssetName(assetName: String): Boolean {
        val path = "/Android/${densityBucket.qualifier}/$assetName"
        return remoteAssets.isEmpty() || remoteAssets.containsKey(path)
    }

    fun allLocalizationKeys(): Set<String> {
        return localizationAssetCache.allKeys()
    }

    /**
     * Called for all downloaded assets; stores the data in the matching cache and records its hash
     */
    fun assetDownloaded(assetData: ByteArray?, assetPath: String) {

        // For "/Localizations/en/strings.json" the split gives ["", "Localizations", "en",
        // "strings.json"], so the size is 4, the size > 3 check passes, and lang is "en".
        val comp = assetPath.split("/")

        if (assetData != null) {
            try {
                if (comp.contains("Localizations") && comp.size > 3) {
                    val lang = comp[comp.indexOf("Localizations") + 1]
                    // A false result returns before storeHash, so the asset stays listed in
                    // missingLocalAssets.
                    if (!localizationAssetCache.putData(lang, assetData)) return
                } else if (comp.contains("Audio") && comp.size > 3) {
                    if (!audioAssetCache.putData(comp.last(), assetData)) return
                    // The sound is preloaded only once its file has been written successfully.
                    audioAssetCache.getFile(comp.last())?.let { SupercellId.sharedServices.audioPlayer.preloadSound(it) }
                } else if (comp.contains("Video") && comp.size > 3) {
                    if (!videoAssetCache.putData(comp.last(), assetData)) return
                } else if (comp.contains("Android") && comp.size > 3) {
                    if (!imageAssetCache.putItem(comp.last(), assetData)) return
                } else {
                    // Paths matching no known category are ignored and no hash is recorded for
                    // them.
                    return
                }
                // The hash is stored under the full path, which matches the keys built by
                // receivedAssetHashes.
                storeHash(assetPath, assetData.md5())
            } catch (e: IOException) {
                Log.w("LocalAssets", "Storing remote asset failed ${e.message}")
            }
        }
    }

    fun clearAssetsFromDisk() {
        // Without a local assets directory, nothing is cleared, neither memory nor the records.
        val localAssetsDir = AssetCache.getLocalAssetsDir(context) ?: return
        localAssetsDir.deleteRecursively()
        clearAssetsFromMemoryCache()
        localizationAssetCache.clearFromMemoryCache()
        localAssets.clear()
        // Saving the emptied map clears the persisted hashes, so every remote asset counts as
        // missing again.
        save()
    }

    fun clearAssetsFromMemoryCache() {
        imageAssetCache.clearFromMemoryCache()
    }

    /**
     * Loads asset either from memory cache, disk cache, or from remote
     */
    fun getDrawable(assetName: String, receiver: (Drawable, AssetLocation) -> Unit) {
        val lang = SupercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)
        // For unknown names the receiver is never called.
        if (!validateImageAssetName(assetName)) return

        // The first dot counts only if it is neither the first nor the last character; "logo.png"
        // in language "fi" gives "logo.fi.png", and "a.b.png" gives "a.fi.b.png".
        val dotPos = assetName.indexOf(".").takeIf { it > 0 && it < assetName.lastIndex }
        val localizedAssetName = dotPos?.let {
            val nameBefore = assetName.substring(0, it)
            val nameAfter = assetName.substring(it + 1)
            val localized = "$nameBefore.$lang.$nameAfter"
            localized.takeIf { validateImageAssetName(localized) }
        }
        // The localized name is null when it is not a known remote asset; the base name is always
        // passed along.
        imageAssetCache.getItem(localizedAssetName, assetName, receiver)
    }

    /**
     * Falls back to "en" until a localization language has been set.
     */
    fun getLanguage() = localizationAssetCache.currentLanguage ?: defaultLanguage

    /**
     * Lists every remote path whose local hash is absent or different; for example, remote "abc"
     * against local "abd" is included. Local entries with no remote counterpart are ignored.
     */
    val missingLocalAssets: List<String> get() {
        return remoteAssets
            .filter { (assetName, md5Hash) -> localAssets[assetName] != md5Hash }
            .map { it.key }
    }

    val missingPriorityAssetNames: Set<String> get() {
        return imageAssetCache.missingAssetNames
    }

    /**
     * Get a String from Cache
     */
    fun getString(key: String, receiver: (String) -> Unit) {
        localizationAssetCache.getItem(key, receiver)
    }

    /**
     * Get a String from the default English cache, else return null
     */
    fun instantDefaultEnglishString(key: String): String? {
        return localizationAssetCache.getItemFromDefaultEnglishCache(key)
    }

    /**
     * Get a String from memoryCache, else return null
     */
    fun instantString(key: String): String? {
        return localizationAssetCache.getItemFromCache(key)
    }

    /**
     * Get a File from videoCache, else return null
     */
    fun instantVideo(key: String): File? {
        return videoAssetCache.getFile(key)
    }

    fun languageUpdated(language: String) {
        localizationAssetCache.update(language)
    }

    fun receivedAssetHashes(hashes: JSONObject) {
        // getJSONObject throws if "RemoteAssets" is missing, while every nested section is
        // optional.
        val remoteAssets = hashes.getJSONObject("RemoteAssets")
        val androidRemoteAssets = remoteAssets.optJSONObject("Android")
        val densityRemoteAssets = androidRemoteAssets?.optJSONObject(densityBucket.qualifier)
        val images = densityRemoteAssets?.keys()?.asSequence()?.map {
            "/Android/${densityBucket.qualifier}/$it" to densityRemoteAssets.getString(it)
        }?.toMap()


        val localizationRemoteAssets = remoteAssets.optJSONObject("Localizations")
        val availableLangs = localizationRemoteAssets?.keys()?.asSequence()?.toList()

        val currentLanguage = localizationAssetCache.currentLanguage

        // The current language is kept only if the server offers it; for example, current "fi"
        // with available ["en", "de"] falls back to "en".
        val langToUseForDownloads = currentLanguage?.let { availableLangs?.firstOrNull { lang -> lang == it } } ?: defaultLanguage
        languageUpdated(langToUseForDownloads)

        // Only the chosen language's localization files are tracked, so the other languages never
        // count as missing.
        val localizations = localizationRemoteAssets
                ?.optJSONObject(langToUseForDownloads)
                ?.let { localization ->
                    localization.keys().asSequence().map {
                        "/Localizations/$langToUseForDownloads/$it" to localization.getString(it)
                    }.toMap()
                }

        // Audio and video entries are read from inside the "Android" object, but their keys are
        // built from each cache's directoryName.
        val audioRemoteAssets = androidRemoteAssets?.optJSONObject("Audio")
        val audio = audioRemoteAssets?.keys()?.asSequence()?.map {
            "/${audioAssetCache.directoryName}/$it" to audioRemoteAssets.getString(it)
        }?.toMap()

        val videoRemoteAssets = androidRemoteAssets?.optJSONObject("Video")
        val video = videoRemoteAssets?.keys()?.asSequence()?.map {
            "/${videoAssetCache.directoryName}/$it" to videoRemoteAssets.getString(it)
        }?.toMap()

        // Replaces the whole expected map; sections absent from the JSON are null here.
        this.remoteAssets = emptyMap<String, String>().plusOptional(images).plusOptional(localizations).plusOptional(audio).plusOptional(video)
        // Invalidate all drawable requests with asset names that are not in the new remote assets keys
        imageAssetCache.removeInvalidAssetNameReceivers(this@LocalAssets::validateImageAssetName)
    }
}

/**
 * Returns md5 hash of the byteArray
 */
fun ByteArray.md5(): String {
    val md5 = MessageDigest.getInstance("MD5")
    val digest = md5.digest(this)
    val sb = StringBuilder()
    for (b in digest) {
        // Java's formatter turns a negative byte into its unsigned value, so each byte yields
        // exactly two lowercase hex digits (-1 gives "ff"), and the result is 32 characters long.
        sb.append(String.format("%02x", b))
    }
    return sb.toString()
}
