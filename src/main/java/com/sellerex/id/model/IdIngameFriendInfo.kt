/*
 * Immutable holder for one in-game friend's account, optional names and image, Facebook flag and
 * partial public profile.
 */
package com.sellerex.id.model

@Suppress("UNUSED")
internal data class IdIngameFriendInfo(
    val appAccount: String,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
    val profile: IdPublicProfilePartial
)
