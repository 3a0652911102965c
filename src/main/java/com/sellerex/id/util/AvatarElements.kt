package com.sellerex.id.util

import android.graphics.Color

/**
 * This contains data to define the avatar. It doesn't say anything about the process of how to draw it though.
 * The avatar is defined by a name and background colors.
 */
internal data class AvatarElements(
    val name: String,
    val background: AvatarBackground
) {
    /**
     * Avatar format:
     *   0 - version
     *   1 - name
     *   2 - background startColor
     *   3 - background endColor
     */
    fun getAvatarString() = "0" +
        ",$name" +
        ",${String.format("#%06X", 0xFFFFFF and background.startColor)}" +
        ",${String.format("#%06X", 0xFFFFFF and background.endColor)}"

    /**
     * String interpolation and logging therefore produce the serialized avatar format.
     */
    override fun toString() = getAvatarString()

    companion object {
        /**
         * Name of the image that is used when we don't know which image should be used, e.g. when there are no
         * known avatar names.
         */
        private const val DEFAULT_IMAGE_NAME = "archer"

        /**
         * Background color that is used when we don't know which color is actually correct.
         */
        const val DEFAULT_COLOR: Int = 0xFFE9E9E9.toInt()

        /**
         * Background gradient that is used when we don't know which background is actually correct.
         */
        val DEFAULT_BACKGROUND = AvatarBackground(DEFAULT_COLOR, DEFAULT_COLOR)

        /**
         * Default avatar that is used when we don't know which avatar is actually correct.
         */
        private val DEFAULT = AvatarElements(DEFAULT_IMAGE_NAME, DEFAULT_BACKGROUND)

        /**
         * Create avatar with its elements.
         */
        fun create(name: String?, background: AvatarBackground?): AvatarElements? =
            if (name != null && background != null) {
                // No defaults are filled in here; a missing part gives null.
                AvatarElements(name, background)
            } else {
                null
            }

        /**
         * Extracts an avatar from its string format. If the string is not in the expected format, returns default
         * avatar ([DEFAULT]).
         */
        fun extract(avatarString: String): AvatarElements {
            val params = avatarString.split(",")
            // Needs exactly four fields with version "0"; a name containing a comma adds fields
            // and yields DEFAULT. Colors must be parseable by Color.parseColor, which throws
            // otherwise. Example: "0,archer,#E9E9E9,#E9E9E9" restores DEFAULT with alpha back at
            // 0xFF.
            return if (params.size == 4 && params[0] == "0") {
                AvatarElements(
                    params[1],
                    AvatarBackground(Color.parseColor(params[2]), Color.parseColor(params[3]))
                )
            } else {
                // Wrong field count or version returns DEFAULT rather than null.
                DEFAULT
            }
        }

        /**
         * Generates random avatar. The names are taken from [ProfileUtil.avatarNames]. Possible background colors
         * are from [ProfileUtil.avatarBackgrounds].
         */
        fun random(): AvatarElements {
            val names = ProfileUtil.avatarNames
            val backgrounds = ProfileUtil.avatarBackgrounds
            // Empty lists fall back to the defaults, because random() throws on an empty
            // collection.
            val name = if (names.isEmpty()) {
                null
            } else {
                names.random()
            } ?: DEFAULT_IMAGE_NAME
            val background = if (backgrounds.isEmpty()) {
                null
            } else {
                backgrounds.random()
            } ?: DEFAULT_BACKGROUND
            return AvatarElements(name, background)
        }

        /**
         * This is the name of the atlas asset that has the avatar portraits in it.
         */
        const val ATLAS_ASSET_NAME = "portraits.png"

        /**
         * This is the filename of the "unknown user" asset.
         */
        const val UNKNOWN_USER_ASSET_NAME = "unknown_user.png"
    }
}
