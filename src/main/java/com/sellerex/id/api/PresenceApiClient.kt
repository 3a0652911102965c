/*
 * Fetches presence state from a "v1" path, using a bearer value that SocialApiClient.bearer
 * derives from the account and configuration, both at construction and on update.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage

internal open class PresenceApiClient(url: String, account: IdAccount?, config: IdConfiguration) :
    BaseApiClient("$url/$API_VERSION", SocialApiClient.bearer(account, config)) {

    companion object {
        const val API_VERSION = "v1"
    }

    fun update(url: String, account: IdAccount?, config: IdConfiguration) {
        updateInternal("$url/$API_VERSION", SocialApiClient.bearer(account, config))
    }

    /**
     * Reads the raw response stream as a PresenceMessage and passes its presences list to
     * IdPresenceStatus.parse.
     */
    fun getState() = get("state.get") { responseStream ->
        IdPresenceStatus.parse(PresenceMessage.parseFrom(responseStream).presencesList)
    }

}
