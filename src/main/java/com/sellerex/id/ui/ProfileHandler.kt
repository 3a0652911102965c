/*
 * Profile callback that asks the activity to show onboarding if needed, passing the stored flag
 * and whether any in-game friends exist.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile

private class ProfileHandler(
    private val onboardingNeeded: Boolean
) : (MainActivity, IdProfile) -> Unit {
    override fun invoke(mainActivity: MainActivity, profile: IdProfile) {
        mainActivity.showOnboardingIfNeeded(profile, onboardingNeeded, SupercellId.ingameFriends.isNotEmpty())
    }
}
