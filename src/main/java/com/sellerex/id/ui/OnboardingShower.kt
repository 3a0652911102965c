/*
 * Asks the activity to show onboarding if needed, passing the stored animation flag and whether
 * in-game friends exist.
 */
package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile

internal class OnboardingShower(private val animated: Boolean) : (MainActivity, IdProfile) -> Unit {
    override fun invoke(mainActivity: MainActivity, profile: IdProfile) {
        mainActivity.showOnboardingIfNeeded(profile, animated, SupercellId.ingameFriends.size != 0)
    }
}
