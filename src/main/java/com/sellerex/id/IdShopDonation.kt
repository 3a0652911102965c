/*
 * Records a product donation from a sender whose name may be null.
 */
package com.sellerex.id

import com.sellerex.id.model.ProfileImage

data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromImage: ProfileImage
) {
    /**
     * Computed from fromImage on every access; nothing is cached.
     */
    val fromAvatarImage: String
        get() = fromImage.avatarStringOrUrl
}
