/*
 * Marks the tutorial finished, then leaves it either by a back step or by resetting the stack to a
 * default screen.
 */
package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment

internal fun completeTutorial(activity: MainActivity) {
    SupercellId.setTutorialComplete()

    // The stack is reset only when it holds exactly one entry and no account is current; in every
    // other case a back step is taken.
    if (activity.backStackSize != 1 || SupercellId.sharedServices.currentAccount != null) {
        activity.backAction()
    } else {
        // Reset backstack to show default screen (profile selector or login)
        if (SupercellId.sharedServices.sharedAccounts.isNotEmpty()) {
            activity.resetTo(ProfileSelectorFragment.BackStackEntry())
        } else {
            activity.resetTo(AuthenticationFragment.BackStackEntry())
        }
    }
}
