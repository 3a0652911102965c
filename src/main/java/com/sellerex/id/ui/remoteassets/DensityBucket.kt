/*
 * Maps a density in dpi to the smallest bucket at or above it.
 */
package com.sellerex.id.ui.remoteassets

internal enum class DensityBucket(val qualifier: String, val dpi: Int) {
    LDPI("ldpi", 120),
    MDPI("mdpi", 160),
    HDPI("hdpi", 240),
    XHDPI("xhdpi", 320),
    XXHDPI("xxhdpi", 480),
    XXXHDPI("xxxhdpi", 640);

    companion object {
        fun getBucket(density: Int): DensityBucket {
            val values = DensityBucket.values()
            // This relies on ascending declaration order: 200 gives HDPI, 100 gives LDPI, and
            // anything above 640 falls back to XXXHDPI.
            return values.firstOrNull { density <= it.dpi }
                ?: values.last()
        }
    }
}
