/*
 * Clears the local asset and audio asset memory caches, then the bitmap, nine-patch and typeface
 * caches kept by NetworkUtil.
 */
package com.sellerex.id

import com.sellerex.id.util.NetworkUtil

internal object ClearAllCaches : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localAssets.clearAssetsFromMemoryCache()
        SupercellId.sharedServices.audioPlayer.clearAudioAssetsFromMemoryCache()
        NetworkUtil.clearBitmapCache()
        NetworkUtil.clearNinePatchCache()
        NetworkUtil.clearTypefaceCache()
    }
}
