package com.sellerex.id.model

/**
 * A container for the set profile response.
 *
 * @param profile The resulting profile.
 * @param warnings A list of warning messages.
 */
data class IdSetProfileResponse(
    val profile: IdProfile,
    val warnings: List<String>
)
