/*
 * Handles a successful email create by marking the email as a pending registration, saving it on
 * the fragment, then advancing the register flow.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.SupercellId

internal class OnEmailCreated(
        private val email: String
): (YoungPlayerRegisterEnterEmailPageFragment, Boolean) -> Unit {
    override fun invoke(fragment: YoungPlayerRegisterEnterEmailPageFragment, result: Boolean) {
        SupercellId.setPendingRegistrationWithEmail(email, false)
        fragment.email = email
        // Skipped silently when the fragment has no register flow parent.
        fragment.registerFlowFragment?.moveToNext()
    }
}
