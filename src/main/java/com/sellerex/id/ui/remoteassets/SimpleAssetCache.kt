/*
 * Base for caches that store raw asset files in a subdirectory, named by each subclass, of the
 * shared local assets directory. `putData` writes a file, creating the directory if needed, and
 * `clear` deletes the whole subdirectory.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException

abstract class SimpleAssetCache(
    private val context: Context
) {
    abstract val directoryName: String

    internal fun getDir(context: Context): File? {
        return AssetCache.getLocalAssetsDir(context)?.let { File(it, directoryName) }
    }

    fun getFile(assetName: String): File? {
        return getDir(context)?.let { File(it, assetName) }
    }

    /**
     * Puts asset data as file.
     * Will remove file if writing failed.
     * @return true on success, false if something went wrong.
     */
    fun putData(assetName: String, data: ByteArray): Boolean {
        val file = getFile(assetName)
        val dir = file?.parentFile ?: return false
        // False is returned when the directory is missing and cannot be created.
        if (!dir.isDirectory && !dir.mkdirs()) return false
        try {
            file.writeBytes(data)
            return true
        } catch (e: IOException) {
            // A failed write deletes the partial file and returns false instead of throwing.
            file.delete()
            Log.e(javaClass.name, "Storing data failed ${e.message}")
            return false
        }
    }

    fun clear() {
        // Does nothing when no local assets directory is available.
        getDir(context)?.deleteRecursively()
    }
}
