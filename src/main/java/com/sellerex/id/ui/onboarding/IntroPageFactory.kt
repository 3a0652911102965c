/*
 * Creates a fresh intro page each call, for the onboarding page list.
 */
package com.sellerex.id.ui.onboarding

internal object IntroPageFactory : () -> OnboardingIntroPageFragment {

    override operator fun invoke() = OnboardingIntroPageFragment()
}
