/*
 * Creates a fresh invite-friends page each call, for the onboarding page list.
 */
package com.sellerex.id.ui.onboarding

internal object InviteFriendsPageFactory : () -> OnboardingInviteFriendsPageFragment {

    override operator fun invoke() = OnboardingInviteFriendsPageFragment()
}
