/*
 * Subclasses SimpleAssetCache, changing only its directory name, to Temp.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

internal class TemporaryAssetCache(context: Context): SimpleAssetCache(context) {
    override val directoryName = "Temp"
}
