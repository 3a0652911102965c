/*
 * Saves, reads and clears three kinds of pending account operations: enabling account protection,
 * deactivating it, and changing the email. Each is stored as a JSON string in PersistentStorage.
 * Each setter serializes its details with toJSONObject, and each getter parses them back into the
 * same type. Each clearer writes null. Every access goes through putString and getString, which
 * key entries by app.app and supercellId. When supercellId is null, nothing is written and every
 * getter returns null.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.IdDeactivateAccountProtectionDetails
import com.sellerex.id.IdEnableAccountProtectionDetails
import com.sellerex.id.model.IdApp
import org.json.JSONException
import org.json.JSONObject

class PersistentItemStorage(private val context: Context, val app: IdApp, val supercellId: String?) {
    companion object {
        private const val TAG = "ItemStorage"
        private const val KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION = "pendingAccountProtectionModification"
        private const val KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE = "pendingAccountProtectionDeactivate"
        private const val KEY_PENDING_EMAIL_CHANGE = "pendingEmailChange"
    }

    /**
     * Built once at construction. Items saved for one app and id pair are stored under different
     * keys from those of any other pair.
     */
    private val storagePrefix = "SCID_ITEM_${app.app}_$supercellId"

    fun setPendingAccountProtectionModification(details: IdEnableAccountProtectionDetails) {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION, details.toJSONObject().toString())
    }

    /**
     * Returns null in two cases: when nothing is stored, and when the stored text fails with
     * JSONException while being parsed or constructed. Only the second case is logged. The other
     * two getters follow the same pattern.
     */
    fun getPendingAccountProtectionModification(): IdEnableAccountProtectionDetails? {
        return getString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION)?.let {
            try {
                IdEnableAccountProtectionDetails(JSONObject(it))
            } catch (e: JSONException) {
                Log.d(TAG, "Failed to parse pending account protection modification")
                null
            }
        }
    }

    fun clearPendingAccountProtectionModification() {
        // Clearing passes null through the same putString path instead of calling a separate
        // remove method.
        putString(KEY_PENDING_ACCOUNT_PROTECTION_MODIFICATION, null)
    }

    fun setPendingAccountProtectionDeactivate(details: IdDeactivateAccountProtectionDetails) {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE, details.toJSONObject().toString())
    }

    fun getPendingAccountProtectionDeactivate(): IdDeactivateAccountProtectionDetails? {
        return getString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE)?.let {
            try {
                IdDeactivateAccountProtectionDetails(JSONObject(it))
            } catch (e: JSONException) {
                Log.d(TAG, "Failed to parse pending account protection deactivate")
                null
            }
        }
    }

    fun clearPendingAccountProtectionDeactivate() {
        putString(KEY_PENDING_ACCOUNT_PROTECTION_DEACTIVATE, null)
    }

    fun setPendingEmailChange(changeEmailDetails: IdChangeEmailDetails) {
        putString(KEY_PENDING_EMAIL_CHANGE, changeEmailDetails.toJSONObject().toString())
    }

    fun getPendingEmailChange(): IdChangeEmailDetails? {
        return getString(KEY_PENDING_EMAIL_CHANGE)?.let {
            try {
                IdChangeEmailDetails(JSONObject(it))
            } catch (e: JSONException) {
                Log.d(TAG, "Failed to parse pending email change")
                null
            }
        }
    }

    fun clearPendingEmailChange() {
        putString(KEY_PENDING_EMAIL_CHANGE, null)
    }

    internal fun putString(key: String, value: String?) {
        // Without an id, a write is silently dropped, so pending items can only be kept for a
        // known account.
        if (supercellId == null) {
            return
        }

        // For example, with app.app "X" and supercellId "42", a pending email change is stored
        // under the key SCID_ITEM_X_42_pendingEmailChange.
        PersistentStorage.getInstance(context).putString("${storagePrefix}_$key", value)
    }

    internal fun getString(key: String): String? {
        // Mirrors the write guard, so with a null id no getter can return data, even data saved
        // earlier under another id.
        if (supercellId == null) {
            return null
        }

        return PersistentStorage.getInstance(context).getString("${storagePrefix}_$key")
    }
}
