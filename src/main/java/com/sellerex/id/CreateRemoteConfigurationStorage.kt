/*
 * Creates RemoteConfigurationStorage from the weakly held context, throwing IllegalStateException
 * when no context is available.
 */
package com.sellerex.id

import com.sellerex.id.util.storage.RemoteConfigurationStorage

internal object CreateRemoteConfigurationStorage : Function0<RemoteConfigurationStorage> {
    override fun invoke(): RemoteConfigurationStorage = RemoteConfigurationStorage(SupercellId.weakContext?.get() ?: error("No context available"))
}
