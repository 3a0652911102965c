/*
 * Posts event acknowledgements to the event API and returns the response data as a deferred
 * JSONObject. The API_VERSION segment is appended to the base URL both at construction and on
 * update.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred
import org.json.JSONObject

internal open class EventApiClient(url: String, locale: String?) : BaseApiClient(
        "$url/$API_VERSION", locale
) {

    fun update(url: String, locale: String?) {
        // The version is appended again here, so a base of host becomes host/v1, as in the
        // constructor.
        updateInternal("$url/$API_VERSION", locale)
    }

    // event

    fun setAcknowledged(event: String, token: String): Deferred<JSONObject> {
        val data = mapOf(
                "event" to event,
                "token" to token
        )
        // The third argument is the game account token from the shared configuration.
        return post(
                "notification.ack",
                data,
                SupercellId.sharedServices.configuration.gameAccountToken
        ).then(this::handleResponseData)
    }

    companion object {
        const val API_VERSION = "v1"
    }
}
