/*
 * Clears the asset memory cache and NetworkUtil's bitmap and nine-patch caches, leaving audio and
 * typeface caches intact.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

internal object ClearLocalCaches : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()
        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
    }
}
