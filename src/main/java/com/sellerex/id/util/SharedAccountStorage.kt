/*
 * Keeps the list of accounts shared under one environment. loadSharedAccounts requests the data
 * stored under the environment's accounts key and parses each returned string as a JSON array of
 * accounts. It flattens the results and, on success, replaces sharedAccounts with them.
 * saveAccounts serializes the given accounts into one JSON array and writes it under the same key
 * through SharedDataStorage.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.Log

import com.sellerex.id.IdAccount
import com.sellerex.id.requestSharedData

import org.json.JSONArray
import org.json.JSONException

open class SharedAccountStorage(
        private val context: Context,
        val environment: String
) {
    companion object {
        private const val TAG = "SharedAccountStorage"
    }

    var sharedAccounts: List<IdAccount> = emptyList()
        protected set

    open fun loadSharedAccounts() {
        // With an empty environment nothing is requested and the current list stays as it is.
        if (environment.isEmpty()) return
        context.requestSharedData(SharedDataStorage.getKeyAccounts(environment)).then {
            Log.d(TAG, "loadSharedAccounts: $it")
            it.flatMap {
                try {
                    IdAccount.parse(JSONArray(it))
                } catch (e: JSONException) {
                    emptyList<IdAccount>()
                }
            }
        }.successUiWith(this) { _, accounts ->
            sharedAccounts = accounts
        }
    }

    open fun saveAccounts(accounts: List<IdAccount>) {
        SharedDataStorage.getInstance(context).putString(
                SharedDataStorage.getKeyAccounts(environment),
                accounts.fold(JSONArray()) { jsonArray, account -> jsonArray.put(account.toJsonObject()) }.toString())
    }
}
