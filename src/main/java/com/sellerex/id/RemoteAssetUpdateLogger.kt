/*
 * Logs whether a remote asset update succeeded, at debug level under the tag SCID.
 */
package com.sellerex.id

import android.util.Log

private object RemoteAssetUpdateLogger : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        Log.d("SCID", "Remote asset update ${if (success) "OK" else "FAILED"}")
    }
}
