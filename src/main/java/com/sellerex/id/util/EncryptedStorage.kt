/*
 * Stores string values under a preference name, using EncryptedSharedPreferences when it can and
 * SecurePreferences otherwise. The choice is made lazily on the first get or put. API levels below
 * M, or a failure recorded by an earlier attempt, yield null and send every read and write to the
 * fallback. The failure flag lives in a plain preferences file of the same name, so it persists
 * across launches.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedStorage(
    private val context: Context,
    private val preferenceName: String
) {
    companion object : SingletonHolder2<EncryptedStorage, Context, String>(::EncryptedStorage)

    private val encryptedSharedPreferences: SharedPreferences? by lazy {
        val boolPrefKey = "FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS"

        /**
         * The code only ever sets this flag to true, so after one failed creation, later instances
         * skip the encrypted store.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(boolPrefKey, false)
        ) {
            try {
                EncryptedSharedPreferences.create(
                    context,
                    preferenceName,
                    MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                // Logs the error, records the failure and yields null so that callers use the
                // fallback.
                Log.w("EncryptedStorage", "Failed to create EncryptedSharedPreferences", e)
                context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
                    .putBoolean(boolPrefKey, true)
                    .apply()
                null
            }
        } else {
            null
        }
    }

    private val securePreferences by lazy {
        val key = charArrayOf('K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0', '0', '0', '0', '0', '0', '0')
        val packageName = context.packageName
        // The password has one character per package-name character, built from the last index
        // down to 0; each is the low five bits of the key and package characters XORed, plus 48,
        // so it lies between '0' and 'O'.
        var pass = ""
        var i = packageName.length
        while (--i >= 0) {
            val c = (key[i % 24].code xor packageName[i].code)
            pass += (48 + (c and 31)).toChar()
        }
        SecurePreferences(context, preferenceName, pass, true)
    }

    operator fun get(key: String): String {
        val encrypted = encryptedSharedPreferences
        val value = if (encrypted != null) encrypted.getString(key, null) else securePreferences.getString(key)
        // Missing keys come back as an empty string, never null.
        return value ?: ""
    }

    fun put(key: String, value: String?) {
        val editor = encryptedSharedPreferences

        if (editor != null) {
            // Putting a null value through a SharedPreferences editor removes the key.
            editor.edit().putString(key, value).apply()
        } else {
            securePreferences.put(key, value)
        }
    }
}
