/*
 * Empties only the temporary asset cache held by the shared services.
 */
package com.sellerex.id


internal object ClearTemporaryAssetCache : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
