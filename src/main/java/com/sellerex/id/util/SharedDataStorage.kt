/*
 * A single shared store backed by EncryptedStorage, named after this class and obtained via
 * getInstance(context). If creating the encrypted storage throws, the error is logged, reads
 * return null and writes do nothing.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

class SharedDataStorage private constructor(context: Context) {

    private val encryptedStorage = try {
        EncryptedStorage(context, SharedDataStorage::class.java.name)
    } catch (e: Exception) {
        Log.w("SharedDataStorage", "Failed to create encrypted storage $e", e)
        null
    }

    fun getString(key: String) = encryptedStorage?.get(key)

    fun putString(key: String, value: String?) = encryptedStorage?.put(key, value)

    companion object : SingletonHolder<SharedDataStorage, Context>(::SharedDataStorage) {
        private const val PREFIX = "SCID"

        // For example, environment "prod" gives the key "SCID_prod_accounts".
        fun getKeyAccounts(environment: String): String = "${PREFIX}_${environment}_accounts"
    }
}
