/*
 * Writes whether a remote asset update succeeded or failed to the debug log under the SCID tag.
 */
package com.sellerex.id

import android.util.Log

internal object AssetUpdateLogger : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        logAssetUpdateResult(ok)
    }

    private fun logAssetUpdateResult(ok: Boolean) {
        Log.d("SCID", "Remote asset update ${if (ok) "OK" else "FAILED"}")
    }
}
