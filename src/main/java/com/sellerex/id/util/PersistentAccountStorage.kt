/*
 * Keeps the signed-in account, the remembered accounts, and the pending login, pending
 * registration and tutorial flags for one environment, stored as JSON strings in
 * PersistentStorage. loadAccounts fills storedAccounts and currentAccount from storage. The
 * mutating methods (accountBound, loadAccount, loginFailed, logout and forgetAccount) first change
 * the in-memory map and the current account. They then call saveAccounts, which rewrites both
 * stored entries and passes the remembered accounts to the shared account storage. Pending login,
 * pending registration and the tutorial flag are read and written directly, with no in-memory
 * copy. With an empty environment, every read returns null and every write is dropped.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal open class PersistentAccountStorage(private val context: Context, val environment: String) : SupercellIdAccountStorage {
    /**
     * Joined to each key in getString and putString, so environment "dev" and key accounts become
     * "SCID_dev_accounts" and environments never share entries.
     */
    private val storagePrefix = "SCID_$environment"

    /**
     * Keyed by supercellId and replaced by a new map on each change instead of being mutated in
     * place.
     */
    var storedAccounts: Map<String, IdAccount> = mapOf()
        private set
    final override var currentAccount: IdAccount? = null
        private set

    companion object {
        private const val TAG = "AccountStorage"

        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_CURRENT_ACCOUNT = "currentAccount"
        private const val KEY_PENDING_LOGIN = "pendingLogin"
        private const val KEY_PENDING_REGISTRATION = "pendingRegistration"
        private const val KEY_TUTORIAL_COMPLETE = "tutorialComplete"

        private const val LOGIN_ERROR_ACCOUNT_NOT_BOUND = "login_error_account_not_bound"
        private const val LOGIN_ERROR_INVALID_TOKEN = "login_error_invalid_token"

        /**
         * Returns the scid claim from the token body only when it is present and a string; a
         * missing body, a JSON null or a non-string claim all give null.
         */
        fun parseScid(scidToken: String): String? {
            val body = JwtUtil.getBody(scidToken) ?: return null
            return body.opt("scid")?.takeIf { it != JSONObject.NULL } as? String
        }
    }

    /**
     * Uses the remote value when it is positive, otherwise 50, so a configured 0 or a missing key
     * both give 50; it is read fresh on each access.
     */
    private val maxAccountCount: Long
        get() = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.MAX_STORED_ACCOUNTS)?.takeIf { it > 0 } ?: 50L

    override fun getPendingLogin(): IdLoginDetails? {
        // A missing entry and unparsable JSON both give null, and the bad entry stays in storage.
        val data = getString(KEY_PENDING_LOGIN) ?: return null
        try {
            return IdLoginDetails(JSONObject(data))
        } catch (e: JSONException) {
            Log.d(TAG, "Failed to parse pending login")
            return null
        }
    }

    override fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) {
        putString(KEY_PENDING_LOGIN, IdLoginDetails(email, rememberMe, true).toJSONObject().toString())
    }

    override fun clearPendingLogin() {
        putString(KEY_PENDING_LOGIN, null)
    }

    override fun getPendingRegistration(): IdPendingRegistration? {
        val data = getString(KEY_PENDING_REGISTRATION) ?: return null
        try {
            return IdPendingRegistration(JSONObject(data))
        } catch (e: JSONException) {
            Log.d(TAG, "Failed to parse pending registration")
            return null
        }
    }

    override fun setPendingRegistrationWithEmail(email: String, personalizedMarketingAllowed: Boolean) {
        putString(KEY_PENDING_REGISTRATION, IdPendingRegistration(email, personalizedMarketingAllowed).toJSONObject().toString())
    }

    override fun clearPendingRegistration() {
        putString(KEY_PENDING_REGISTRATION, null)
    }

    /**
     * Builds a new array on every read, ordered by email.
     */
    override val accounts: Array<IdAccount> get() = storedAccounts.values.sortedBy { it.email }.toTypedArray()

    override fun forgetAccount(supercellId: String, email: String?) {
        // Clears both the map entry and the current account if they match, then persists even when
        // nothing matched.
        if (storedAccounts.containsKey(supercellId)) {
            storedAccounts = storedAccounts.minus(supercellId)
        }

        if (currentAccount?.supercellId == supercellId) {
            currentAccount = null
        }

        saveAccounts()
    }

    override val isTutorialComplete: Boolean
        get() {
            // Only the exact string "true" counts; a missing key or any other value reads as
            // false.
            val value = getString(KEY_TUTORIAL_COMPLETE) ?: return false
            return value == "true"
        }

    override fun setTutorialComplete() = putString(KEY_TUTORIAL_COMPLETE, "true")

    fun clearTutorialComplete() = putString(KEY_TUTORIAL_COMPLETE, null)

    private fun saveAccounts() {
        // Writes the current account first, then the whole map as a JSON array in the map's
        // iteration order.
        putString(KEY_CURRENT_ACCOUNT, currentAccount?.toJsonObject().toString())

        val accountsArray = JSONArray()
        for (account in storedAccounts.values) {
            accountsArray.put(account.toJsonObject())
        }

        putString(KEY_ACCOUNTS, accountsArray.toString())

        // Only accounts with rememberMe set reach the shared store.
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(
                storedAccounts.values.filter { it.rememberMe }
        )
    }

    /**
     * true inserts or replaces the entry under its supercellId, false removes it; either way the
     * map is replaced.
     */
    private fun setRemember(rememberMe: Boolean, account: IdAccount) {
        storedAccounts = if (rememberMe) {
            storedAccounts.plus(Pair(account.supercellId, account))
        } else {
            storedAccounts.minus(account.supercellId)
        }
    }

    /**
     * Restores what saveAccounts wrote. A parse failure leaves that field unchanged. A single bad
     * array element discards the whole array, because the map is assigned only after every element
     * parses. Duplicate supercellIds keep the last entry.
     */
    fun loadAccounts() {
        var data = getString(KEY_CURRENT_ACCOUNT)
        if (data != null) {
            try {
                currentAccount = IdAccount(JSONObject(data))
            } catch (e: JSONException) {
            }
        }

        data = getString(KEY_ACCOUNTS)
        if (data != null) {
            try {
                val accountsArray = JSONArray(data)
                storedAccounts = (0 until accountsArray.length())
                        .map { IdAccount(accountsArray.getJSONObject(it)) }
                        .map { Pair(it.supercellId, it) }
                        .toMap()
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Only validates and stores nothing; the checks run in this order, so the log names the first
     * input that fails.
     */
    fun canBindAccount(token: String, scidToken: String, email: String?): Boolean {
        if (token.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid bind token")
            return false
        }
        if (scidToken.isEmpty()) {
            Log.d(TAG, "BindAccount failed: invalid scid token")
            return false
        }
        if (email.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no email")
            return false
        }

        val scid = Companion.parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "BindAccount failed: no scid")
            return false
        }

        return true
    }

    /**
     * Unlike loadAccount, accepts a null email, and an existing account then keeps its stored
     * email.
     */
    fun accountBound(scidToken: String, email: String?, rememberMe: Boolean) {
        val scid = Companion.parseScid(scidToken)
        if (scid == null) {
            Log.d(TAG, "AccountBound failed: invalid scid token")
            return
        }

        val newAccount: IdAccount
        val existingAccount = storedAccounts[scid]
        if (existingAccount == null) {
            // The cap applies only to new accounts: with 50 stored and a limit of 50, a new
            // rememberMe login becomes current but is not added to storedAccounts.
            val shouldRemember = rememberMe && storedAccounts.size < maxAccountCount
            newAccount = IdAccount(scid, email, null, scidToken, null, shouldRemember)
            currentAccount = newAccount
            setRemember(shouldRemember, newAccount)
        } else {
            // An existing account is updated and follows rememberMe with no cap, so false removes
            // it from storedAccounts while it stays current.
            newAccount = existingAccount.copy(supercellId = scid, scidToken = scidToken, email = email ?: existingAccount.email, error = null, rememberMe = rememberMe)
            currentAccount = newAccount
            setRemember(rememberMe, newAccount)
        }

        saveAccounts()
    }

    /**
     * Follows the same flow as accountBound, except that an empty token, a null or empty email, or
     * an empty scid stop it before any state changes, and the given email always replaces the
     * stored one.
     */
    fun loadAccount(email: String?, scidToken: String, rememberMe: Boolean) {
        Log.d(TAG, "Load account")

        if (scidToken.isEmpty()) {
            Log.d(TAG, "LoadAccount failed: empty scidToken")
            return
        }

        if (email.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no email")
            return
        }

        val scid = Companion.parseScid(scidToken)
        if (scid.isNullOrEmpty()) {
            Log.d(TAG, "LoadAccount failed: no scid")
            return
        }

        val newAccount: IdAccount
        val existingAccount = storedAccounts[scid]
        if (existingAccount == null) {
            val shouldRemember = rememberMe && storedAccounts.size < maxAccountCount
            newAccount = IdAccount(scid, email, null, scidToken, null, shouldRemember)
            currentAccount = newAccount
            setRemember(shouldRemember, newAccount)
        } else {
            newAccount = existingAccount.copy(supercellId = scid, email = email, scidToken = scidToken, error = null, rememberMe = rememberMe)
            currentAccount = newAccount
            setRemember(rememberMe, newAccount)
        }

        saveAccounts()
    }

    fun loginFailed(error: String) {
        // With no current account nothing is changed or saved; otherwise the current account is
        // cleared for every error.
        val account = currentAccount ?: return
        currentAccount = null

        if (error == LOGIN_ERROR_INVALID_TOKEN) {
            // An invalid token keeps a remembered account but blanks its token and records the
            // error; an account not already in the map is not added.
            if (storedAccounts.containsKey(account.supercellId)) {
                storedAccounts = storedAccounts.plus(Pair(account.supercellId, account.copy(scidToken = "", error = error)))
            }
        } else if (error == LOGIN_ERROR_ACCOUNT_NOT_BOUND) {
            // Not-bound removes the account; any other error leaves storedAccounts as it is.
            storedAccounts = storedAccounts.minus(account.supercellId)
        }

        saveAccounts()
    }

    fun logout() {
        val account = currentAccount
        // Remembered accounts survive logout; only a current account without rememberMe is dropped
        // from the map.
        if (account != null && !account.rememberMe) {
            storedAccounts = storedAccounts.minus(account.supercellId)
        }
        currentAccount = null

        saveAccounts()
    }

    /**
     * Declared internal open, so a subclass can replace where values are read and written.
     */
    internal open fun getString(key: String): String? {
        if (environment.isEmpty()) {
            return null
        }

        return PersistentStorage.getInstance(context).getString("${storagePrefix}_$key")
    }

    internal open fun putString(key: String, value: String?) {
        if (environment.isEmpty()) {
            return
        }

        PersistentStorage.getInstance(context).putString("${storagePrefix}_$key", value)
    }
}
