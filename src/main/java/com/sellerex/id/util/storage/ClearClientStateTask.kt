/*
 * Wipes the persisted client state. On API 24 and newer it deletes the whole ClientState
 * preferences file; on older versions it clears every entry in that file and applies the edit.
 */
package com.sellerex.id.util.storage

import android.content.Context
import android.os.Build

internal class ClearClientStateTask(
    private val context: Context
) : () -> Any? {

    override operator fun invoke(): Any? =
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences(ClientStateStorage.PREFERENCES_KEY)
        } else {
            context
                .getSharedPreferences(ClientStateStorage.PREFERENCES_KEY, Context.MODE_PRIVATE)
                ?.edit()
                ?.apply {
                    clear()
                    apply()
                }
        }
}
