/*
 * Removes local assets from disk and empties the temporary asset cache.
 */
package com.sellerex.id


internal object ClearAssetCachesFromDisk : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromDisk()
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
