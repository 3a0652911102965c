/*
 * Handles a retry tap by logging an "Invite to Play" retry click to analytics, then reading the
 * shared friends property.
 */
package com.sellerex.id.ui.ingame.invite

import android.view.View
import com.sellerex.id.SupercellId

internal class RetryClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Invite to Play", "click", "Retry")
        SupercellId.sharedServices.friends.friends
    }

    companion object {
        /**
         * The listener holds no state, so one shared instance serves all views.
         */
        val RETRY_CLICK_LISTENER = RetryClickListener()
    }
}
