/*
 * Success handler for account creation. It stores the pending registration with the email and
 * marketing choice, logs that choice, writes the email back to the page, and advances the flow.
 * The response flag is not used.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.SupercellId

internal class RegisterEmailConfirmAction(
    private val email: String,
    private val marketing: Boolean
): (RegisterEnterEmailPageFragment, Boolean) -> Unit {
    override operator fun invoke(fragment: RegisterEnterEmailPageFragment, response: Boolean) {
        SupercellId.setPendingRegistrationWithEmail(email, marketing)
        SupercellId.sharedServices.analytics.trackEvent("Accept marketing", "Selection", if (marketing) "true" else "false")

        fragment.email = email
        fragment.registerFlowFragment?.moveToNext()
    }
}
