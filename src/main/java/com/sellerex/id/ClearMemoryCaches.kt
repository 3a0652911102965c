/*
 * Empties the in-memory cache of local assets, then the bitmap and nine-patch caches kept by
 * NetworkUtil.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

private object ClearMemoryCaches : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()
        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
    }
}
