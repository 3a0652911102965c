/*
 * Reacts to a remote configuration change by deciding whether the web socket should run.
 */
package com.sellerex.id

import com.sellerex.id.util.RemoteConfiguration

private object RemoteConfigurationListener : (RemoteConfiguration) -> Unit {
    override fun invoke(config: RemoteConfiguration) {
        SupercellId.apply {
            // It runs only while online and enabled in the local configuration.
            val webSocketEnabled = m_online && sharedServices.configuration.webSocketEnabled
            if (webSocketEnabled) {
                updateSharedServices()
            }
            // This is set in both cases, so losing either condition takes the socket offline.
            sharedServices.webSocket.online = webSocketEnabled
        }
    }
}
