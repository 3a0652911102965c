/*
 * Logs failed presence lookups as warnings with the exception attached.
 */
package com.sellerex.id.util.storage

import android.util.Log

internal object PresenceFailureLogger : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        Log.w("PresenceStorage", "getPresences failed", e)
    }
}
