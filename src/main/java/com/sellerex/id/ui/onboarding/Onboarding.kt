package com.sellerex.id.ui.onboarding

import com.sellerex.id.model.IdSocialAccount

/**
 * Empty strings count as missing, same as null; without an scid the answer is always false.
 */
internal object Onboarding {

    // Only accounts with an SCID qualify: onboarding is needed when the first value is missing, or all the others are
    fun needsOnboarding(
        account: IdSocialAccount,
        onboardingNickname: String?,
        onboardingAvatar: String?,
        nickname: String?,
        avatar: String?
    ): Boolean =
        account.scid != null && (onboardingNickname.isNullOrEmpty() ||
            onboardingAvatar.isNullOrEmpty() && nickname.isNullOrEmpty() && avatar.isNullOrEmpty())
}
