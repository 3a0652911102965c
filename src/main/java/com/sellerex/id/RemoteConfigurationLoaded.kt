/*
 * Once remote configuration loads, sets the web socket online only when the app is online and web
 * sockets are enabled.
 */
package com.sellerex.id

import com.sellerex.id.util.RemoteConfiguration

internal object RemoteConfigurationLoaded : (RemoteConfiguration) -> Unit {
    override fun invoke(it: RemoteConfiguration) {
        onRemoteConfigurationLoaded(it)
    }

    private fun onRemoteConfigurationLoaded(it: RemoteConfiguration) {
        // For example, m_online true with webSocketEnabled false gives false, so no refresh
        // happens and the socket is set offline.
        val online = SupercellId.m_online && SupercellId.sharedServices.configuration.webSocketEnabled
        if (online) {
            SupercellId.updateSharedServices()
        }
        SupercellId.sharedServices.webSocket.online = online
    }
}
