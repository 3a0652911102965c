/*
 * Success callback for the young-player login: records the email and remember-me choice as a
 * pending login, logs the choice to analytics, stores both on the page, then advances the flow.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.SupercellId

internal class RememberMeSelectionHandler(private val email: String, private val checked: Boolean): (YoungPlayerLoginEnterEmailPageFragment, Boolean) -> Unit {

    override fun invoke(ui: YoungPlayerLoginEnterEmailPageFragment, remember: Boolean) {
        SupercellId.setPendingLoginWithEmail(email, checked)

        SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (checked) "true" else "false")

        ui.email = email
        ui.remember = checked

        ui.loginFlowFragment?.moveToNext()
    }

}
