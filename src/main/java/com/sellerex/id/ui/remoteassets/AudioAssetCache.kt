/*
 * Inherits all caching behaviour from SimpleAssetCache and overrides only directoryName, setting
 * it to "Android/Audio".
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context

internal class AudioAssetCache(context: Context) : SimpleAssetCache(context) {

    override val directoryName = "Android/Audio"
}
