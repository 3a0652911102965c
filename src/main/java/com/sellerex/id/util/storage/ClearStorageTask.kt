/*
 * Erases the client state preferences: on API 24 and later the whole file is deleted, otherwise
 * all of its entries are cleared.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.os.Build

internal class ClearStorageTask(private val context: Context) : () -> Unit {
    override fun invoke(): Unit {
        if (Build.VERSION.SDK_INT >= 24) {
            context
                .deleteSharedPreferences(ClientStateStorage.PREFERENCES_KEY)
        } else {
            // Older API levels lack deleteSharedPreferences, so the file stays but is emptied, and
            // apply writes it asynchronously.
            context
                .getSharedPreferences(ClientStateStorage.PREFERENCES_KEY, Context.MODE_PRIVATE)
                ?.edit()
                ?.also { it.clear() }
                ?.apply()
        }
    }
}
