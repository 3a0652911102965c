/*
 * Two-level cache for parsed assets of type T: a concurrent in-memory map backed by files in the
 * no-backup files dir, with subclasses giving the subfolder and the parser. getItem answers from
 * memory at once, then checks disk on a background task. If an asset is still missing there,
 * getItem registers the receiver under the asset's name, and under its localized name when one is
 * given. putItem writes downloaded bytes to disk. When receivers wait for that name, putItem also
 * parses the bytes, caches them and hands them to the receivers on the main thread. A receiver can
 * therefore be called twice: first with the plain asset and later with the localized one.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.task
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * A pending request: the names it waits for plus the callback that gets the parsed item and where
 * it came from.
 */
private typealias AssetData<T> = AssetCache.MissingAssetData<(T, AssetLocation) -> Unit>

internal abstract class AssetCache<T>(private val context: Context) {
    abstract val directoryName: String
    abstract fun parse(assetName: String, inputStream: InputStream): T

    // Each set holds the requests waiting for that name; a request with a localized name sits in
    // both its localized and plain sets. All access synchronizes on this map.
    private var missingAssetReceivers: MutableMap<String, MutableSet<AssetData<T>>> = LinkedHashMap()
    // Keys are localized or plain names; filled from getItem's background task as well as by
    // putItem.
    private val cache = ConcurrentHashMap<String, T>()

    // Data class equality means the same name pair with the same receiver object is stored once
    // per set.
    internal data class MissingAssetData<C>(
        val localizedAssetName: String?,
        val assetName: String,
        val receiver: C
    )

    // Lookup order: localized in memory, plain in memory, then on a background task localized on
    // disk, plain on disk. Example: "x_fr" is missing and "x" is in memory. The receiver gets "x"
    // with CACHE now, the task finds no "x_fr" file, and the receiver is registered so a later put
    // of "x_fr" reaches it. locationCallback reports each tier that missed the plain asset, the
    // disk one from the background thread.
    fun getItem(
        localizedAssetName: String?,
        assetName: String,
        receiver: (T, AssetLocation) -> Unit,
        locationCallback: ((AssetLocation) -> Unit)? = null
    ) {
        // Check whether the localized asset is already in the memory cache and if so, use it.
        val localizedItem = localizedAssetName?.let { cache[it] }
        // The localized item in memory ends the request: no disk lookup and no waiting.
        if (localizedItem != null) {
            Log.d(TAG, "Asset callback from cache $localizedAssetName")
            runInMainThread {
                receiver(localizedItem, AssetLocation.CACHE)
            }
            return
        }

        val item = cache[assetName]
        if (item != null) {
            Log.d(TAG, "Asset callback from cache $assetName")
            runInMainThread {
                receiver(item, AssetLocation.CACHE)
            }
            // The plain item is delivered, but with a localized name the search for it goes on.
            if (localizedAssetName == null) {
                // There is no localized asset to wait for.
                return
            }
        } else {
            locationCallback?.invoke(AssetLocation.CACHE)
        }

        // Dispatch a background task to see whether there is an item on the persistent storage.
        // If not, new receiver is added and will receive an update once the asset cache is done
        // with the asset.
        task {
            // Memory is checked again because it may have been filled since the first check.
            var fallbackItem: T? = localizedAssetName?.let { cache[it] }
            if (fallbackItem == null && localizedAssetName != null) {
                fallbackItem = readItemFromPersistentStorage(localizedAssetName)
                if (fallbackItem != null) {
                    // putIfAbsent keeps an entry another thread stored in the meantime.
                    cache.putIfAbsent(localizedAssetName, fallbackItem)
                }
            }

            if (fallbackItem != null) {
                Log.d(TAG, "Asset fallback callback from disk fetch $localizedAssetName")
                runInMainThread {
                    receiver(fallbackItem, AssetLocation.PERSISTENT_STORAGE)
                }
                return@task
            }

            var memoryCachedItem: T? = cache[assetName]
            if (memoryCachedItem == null) {
                memoryCachedItem = readItemFromPersistentStorage(assetName)
                if (memoryCachedItem != null) {
                    cache.putIfAbsent(assetName, memoryCachedItem)
                }
            }

            if (memoryCachedItem != null) {
                // If item is set, the receiver already got the plain asset from memory above, so
                // it isn't delivered twice.
                if (item == null) {
                    Log.d(TAG, "Asset callback from disk fetch $assetName")
                    runInMainThread {
                        receiver(memoryCachedItem, AssetLocation.PERSISTENT_STORAGE)
                    }
                }

                if (localizedAssetName == null) {
                    // There is no localized asset to wait for.
                    return@task
                }
            } else {
                locationCallback?.invoke(AssetLocation.PERSISTENT_STORAGE)
            }

            // Reached when nothing was found, or when only the plain asset was found but a
            // localized one is wanted.
            addMissingAssetReceiver(localizedAssetName, assetName, receiver)
        }
    }

    // Only memory is cleared; files on disk and waiting receivers stay.
    fun clearFromMemoryCache() {
        cache.clear()
    }

    // The finally block runs even when the write returns false or throws, so waiting receivers
    // still get the parsed data. An exception from parse there replaces the write's result or
    // error.
    fun putItem(assetName: String, data: ByteArray): Boolean {
        try {
            return writeItemToPersistentStorage(assetName, data)
        } finally {
            // Check whether the data was requested
            if (hasReceivers(assetName)) {
                val item = parse(assetName, ByteArrayInputStream(data))
                addToCache(item, assetName)
                callReceivers(assetName, item)
            }
        }
    }

    /**
     * @return Set of missing asset names.
     */
    val missingAssetNames: Set<String>
        get() = synchronized(missingAssetReceivers) {
            // Also lists names whose sets callReceivers has emptied, since only
            // removeInvalidAssetNameReceivers removes keys.
            missingAssetReceivers.keys.toSet()
        }

    fun removeInvalidAssetNameReceivers(validate: (String) -> Boolean) {
        synchronized(missingAssetReceivers) {
            // Names are copied into a list first, so the map isn't modified while its keys are
            // iterated; dropped receivers are never called.
            val invalidAssetNames = missingAssetReceivers.keys.filter { assetName ->
                !validate(assetName)
            }

            for (invalidAssetName in invalidAssetNames) {
                missingAssetReceivers.remove(invalidAssetName)
            }

            Log.d(TAG, "Removed invalid asset name receivers: $invalidAssetNames")
        }
    }

    private fun addMissingAssetReceiver(
        localizedAssetName: String?,
        assetName: String,
        receiver: (T, AssetLocation) -> Unit
    ) {
        synchronized(missingAssetReceivers) {
            // The same data object goes under both names, so callReceivers can later find it and
            // remove it from the plain set.
            val data = AssetData(localizedAssetName, assetName, receiver)

            if (localizedAssetName != null) {
                if (missingAssetReceivers.containsKey(localizedAssetName)) {
                    missingAssetReceivers[localizedAssetName]!!.add(data)
                } else {
                    missingAssetReceivers[localizedAssetName] = mutableSetOf(data)
                }
            }

            if (missingAssetReceivers.containsKey(assetName)) {
                missingAssetReceivers[assetName]!!.add(data)
            } else {
                missingAssetReceivers[assetName] = mutableSetOf(data)
            }
        }
    }

    private fun addToCache(item: T, assetName: String) {
        cache[assetName] = item
    }

    private fun callReceivers(assetName: String, item: T) {
        synchronized(missingAssetReceivers) {
            val receivers = missingAssetReceivers[assetName]
            if (receivers.isNullOrEmpty()) {
                return
            }

            val mainThreadLooper = Looper.getMainLooper()
            val isMainThread = Looper.myLooper() == mainThreadLooper

            // On the main thread, receivers run inline while the lock is held; otherwise each is
            // posted to the main looper and runs after this method returns.
            if (isMainThread) {
                for (receiverData in receivers) {
                    Log.d(TAG, "Asset callback from remote server $assetName")
                    receiverData.receiver(item, AssetLocation.EXTERNAL)
                }
            } else {
                val handler = Handler(mainThreadLooper)
                for (receiverData in receivers) {
                    handler.post {
                        Log.d(TAG, "Asset callback from remote server $assetName")
                        receiverData.receiver(item, AssetLocation.EXTERNAL)
                    }
                }
            }

            // Receivers served with their localized asset are also dropped from the set of
            // their non-localized asset.
            val assetDataToRemove =
                receivers.filter { it.localizedAssetName == assetName }
            for (data in assetDataToRemove) {
                missingAssetReceivers[data.assetName]?.remove(data)
            }
            // Clearing keeps the key in the map; already posted callbacks hold their own
            // references and still run.
            receivers.clear()
        }
    }

    private fun hasReceivers(assetName: String): Boolean {
        synchronized(missingAssetReceivers) {
            return missingAssetReceivers.containsKey(assetName)
        }
    }

    private fun writeItemToPersistentStorage(assetName: String, rawData: ByteArray): Boolean {
        val file = getFile(assetName) ?: return false

        val dir = file.parentFile ?: return false

        // Returns false when there is no file path or the directory can't be created. On an
        // IOException the partial file is deleted and the error goes on to putItem.
        if (dir.isDirectory || dir.mkdirs()) {
            try {
                file.writeBytes(rawData)
                return true
            } catch (error: IOException) {
                // Cleanup, we encountered an error when writing.
                file.delete()
                throw error
            }
        }

        return false
    }

    private fun readItemFromPersistentStorage(assetName: String): T? {
        // Null when there is no assets dir or no file; parse errors reach the caller, and use
        // closes the stream either way.
        val file = getFile(assetName) ?: return null

        if (!file.isFile) {
            return null
        }

        file.inputStream().use { inputStream ->
            return parse(assetName, inputStream)
        }
    }

    private fun getFile(assetName: String): File? {
        val rootDirectory = getLocalAssetsDir(context) ?: return null

        val directoryName = directoryName
        // The path is <no-backup dir>/supercellid/<directoryName>/<assetName>. A slash in
        // assetName makes subfolders, which mkdirs in the write creates.
        return File(rootDirectory, "$directoryName/$assetName")
    }

    companion object {
        private const val TAG = "AssetCache"

        private const val assetRootDirectoryName = "supercellid"

        fun getLocalAssetsDir(context: Context): File? {
            // Files in the no-backup dir are left out of Android's automatic backup.
            val applicationInternalFilesDir = ContextCompat.getNoBackupFilesDir(context) ?: return null
            return File(applicationInternalFilesDir, assetRootDirectoryName)
        }
    }
}
