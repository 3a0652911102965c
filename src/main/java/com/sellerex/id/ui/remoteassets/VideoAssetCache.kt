/*
 * Subclasses SimpleAssetCache, changing only its directory name, to a nested Android/Video path.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

internal class VideoAssetCache(context: Context): SimpleAssetCache(context) {
    override val directoryName = "Android/Video"
}
