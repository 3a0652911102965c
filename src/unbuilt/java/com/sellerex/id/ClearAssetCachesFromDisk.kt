package com.sellerex.id

import kotlin.jvm.functions.Function0

private object ClearAssetCachesFromDisk : Function0<Unit> {
    override fun invoke() {
        // Removes local assets from disk and empties the temporary asset cache.
        SupercellId.sharedServices.localAssets.clearAssetsFromDisk()
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
