/*
 * Immutable record bundling an identifier, an optional name and email, a profile image and
 * connected systems.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage

data class SharedProfile(
    val scid: String,
    val name: String?,
    val email: String?,
    val profileImage: ProfileImage,
    val connectedSystems: List<IdConnectedSystem>,
)
