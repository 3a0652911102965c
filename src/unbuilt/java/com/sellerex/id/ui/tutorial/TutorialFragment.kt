package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment

internal fun completeTutorial(activity: MainActivity) {
    SupercellId.setTutorialComplete()
    // Record completion first, so it is set on every branch. When the tutorial is the only entry
    // and nobody is signed in, there is nothing to go back to. Stored accounts lead to the
    // selector; otherwise the flow goes to sign-in.
    if (activity.backStackSize == 1 && SupercellId.sharedServices.currentAccount == null) {
        if (SupercellId.sharedServices.sharedAccounts.isNotEmpty()) {
            activity.resetTo(ProfileSelectorFragment.BackStackEntry())
        } else {
            activity.resetTo(AuthenticationFragment.BackStackEntry())
        }
    } else {
        activity.backAction()
    }
}
