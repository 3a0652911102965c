/*
 * Finishes a confirmed email change by clearing the pending change and then advancing the flow.
 */
package com.sellerex.id.ui.changeemail

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import kotlinx.coroutines.Deferred

internal object EmailChangeSuccessHandler {
    fun onEmailChangeConfirmed(fragment: ChangeEmailConfirmPageFragment, result: Deferred<IdProfile>) {
        // Email change complete
        SupercellId.clearPendingEmailChange()

        // With no flow fragment nothing advances, but the pending change is already cleared.
        fragment.changeEmailFlowFragment?.moveToNext()
    }
}
