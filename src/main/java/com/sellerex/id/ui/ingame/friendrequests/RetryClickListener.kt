/*
 * Click listener that logs a Retry analytics event, then reads the shared friends property.
 */
package com.sellerex.id.ui.ingame.friendrequests

import android.view.View
import com.sellerex.id.SupercellId

internal object RetryClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.run {
            trackEvent("In-Game - Friend Requests", "click", "Retry")
        }
        // The read value is discarded, so only the read itself matters here.
        SupercellId.sharedServices.friends.friends
    }
}
