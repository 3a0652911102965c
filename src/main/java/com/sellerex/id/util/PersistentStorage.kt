/*
 * A single string store backed by an EncryptedStorage named after this class and created through
 * the SingletonHolder companion.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

internal class PersistentStorage private constructor(context: Context) {
    companion object : SingletonHolder<PersistentStorage, Context>(::PersistentStorage)

    /**
     * If EncryptedStorage cannot be created, this field is null, so every read returns null and
     * writes are silently dropped.
     */
    private val encryptedStorage: EncryptedStorage? = try {
        EncryptedStorage(context, PersistentStorage::class.java.name)
    } catch (e: Exception) {
        Log.w("PersistentStorage", "Failed to create encrypted storage $e", e)
        null
    }

    fun putString(key: String, value: String?) = encryptedStorage?.put(key, value)

    fun getString(key: String): String? {
        return encryptedStorage?.get(key)
    }
}
