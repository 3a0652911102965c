/*
 * Deletes local assets stored on disk, then empties the temporary asset cache.
 */
package com.sellerex.id

private object ClearAssetCache : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromDisk()
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
