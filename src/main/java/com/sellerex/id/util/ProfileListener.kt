/*
 * Pushes the profile's name, image and support tier to the global profile setter on each
 * invocation.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.util.storage.ProfileData

internal object ProfileListener : (ProfileData?) -> Unit {
    override fun invoke(p1: ProfileData?) = applyProfile(p1)

    fun applyProfile(data: ProfileData?) {
        // The image prefers imageURL and falls back to avatarImage; missing data gives a null name
        // and tier 0.
        SupercellId.setProfile(
            data?.profile?.name, data?.profile?.imageURL ?: data?.profile?.avatarImage, data?.profile?.supportTier ?: 0
        )
    }
}
