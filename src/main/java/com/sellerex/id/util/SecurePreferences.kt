/*
 * Stores string values in app-private shared preferences, encrypting each with AES-GCM under a key
 * that is the SHA-256 digest of the given secret string. Both put and getString go through
 * storedKey, which, when key hashing is on, swaps the preference name for its Base64 HMAC-SHA256
 * under the same key bytes. Each stored value is a random 12-byte IV followed by the ciphertext
 * and tag, Base64 encoded without line breaks.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Plain preferences whose values are AES-GCM encrypted with a key made from [secureKey]; with
 * [encryptKeys] the keys are stored as their HMAC.
 */
class SecurePreferences(context: Context, preferenceName: String, secureKey: String, private val encryptKeys: Boolean) {
    private val preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    /**
     * The digest is always 32 bytes, so the cipher runs as AES-256 whatever the secret's length.
     */
    private val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.toByteArray()), "AES")

    /**
     * Unlike the value encryption this is deterministic, so the same plain key always finds the
     * same entry.
     */
    private fun storedKey(key: String): String {
        if (!encryptKeys) return key
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.encoded, "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(key.toByteArray()), Base64.NO_WRAP)
    }

    fun put(key: String, value: String?) {
        if (value == null) {
            // Null deletes the entry instead of storing anything.
            preferences.edit().remove(storedKey(key)).apply()
            return
        }
        // A fresh IV for each write, kept in front of the ciphertext so getString can read it
        // back.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secret, GCMParameterSpec(128, iv))
        val data = iv + cipher.doFinal(value.toByteArray())
        preferences.edit().putString(storedKey(key), Base64.encodeToString(data, Base64.NO_WRAP)).apply()
    }

    fun getString(key: String): String? {
        val data = Base64.decode(preferences.getString(storedKey(key), null) ?: return null, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV from put, and the rest is ciphertext plus the 128-bit tag;
        // doFinal throws if the tag does not match.
        cipher.init(Cipher.DECRYPT_MODE, secret, GCMParameterSpec(128, data, 0, 12))
        return String(cipher.doFinal(data, 12, data.size - 12))
    }
}
