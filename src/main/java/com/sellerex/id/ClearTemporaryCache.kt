/*
 * Empties the temporary asset cache held by the shared services.
 */
package com.sellerex.id

private object ClearTemporaryCache : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
