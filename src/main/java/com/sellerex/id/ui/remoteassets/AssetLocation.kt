package com.sellerex.id.ui.remoteassets

/**
 * Where an asset handed to a receiver came from: the in-memory cache, the files on the device, or a
 * fresh download.
 */
enum class AssetLocation {
    CACHE,
    PERSISTENT_STORAGE,
    EXTERNAL
}
