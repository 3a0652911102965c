package com.sellerex.id

import com.sellerex.id.util.NetworkUtil
import kotlin.jvm.functions.Function0

/**
 * Lighter than ClearAllCaches: audio and typeface caches stay intact.
 */
private object ClearLocalCaches : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()
        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
    }
}
