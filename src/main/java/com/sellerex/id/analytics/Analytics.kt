/*
 * Event and screen tracking that only writes each call to the debug log under the Analytics tag.
 */
package com.sellerex.id.analytics

import android.util.Log

class Analytics {
    /**
     * When label or value are omitted, they print as null in the log line.
     */
    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null, isPromo: Boolean = false) {
        Log.d("Analytics", "trackEvent: $category $action $label $value $isPromo")
    }

    @Suppress("UNUSED_PARAMETER")
    fun setDimension(dim: Int, value: String) {

    }

    fun trackView(screenName: String) {
        Log.d("Analytics", "trackView: $screenName")
    }

}
