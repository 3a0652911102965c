package com.sellerex.id

import kotlin.jvm.functions.Function0

/**
 * Empties only the temporary cache; local assets on disk stay untouched.
 */
private object ClearTemporaryAssetCache : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.temporaryAssetCache.clear()
    }
}
