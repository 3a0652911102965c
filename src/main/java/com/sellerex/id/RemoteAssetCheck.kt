/*
 * On a successful remote asset check, fetches assets only when some local ones are missing, then
 * loads shared accounts either way; a failed check is only logged as an error.
 */
package com.sellerex.id

import android.util.Log

internal object RemoteAssetCheck : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        onRemoteAssetCheck(result)
    }

    private fun onRemoteAssetCheck(yes: Boolean) {
        if (yes) {
            if (SupercellId.sharedServices.localAssets.missingLocalAssets.isNotEmpty()) {
                SupercellId.sharedServices.assetApi.fetchAssets(AssetUpdateLogger)
            }
            SupercellId.sharedServices.loadSharedAccounts()
        } else {
            Log.e("SCID", "Remote asset check FAILED")
        }
    }
}
