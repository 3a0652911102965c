/*
 * Builds RemoteConfigurationStorage from the context SupercellId holds weakly, and throws
 * IllegalStateException when that context is unset or has been collected.
 */
package com.sellerex.id

import com.sellerex.id.util.storage.RemoteConfigurationStorage

private object RemoteConfigStorageFactory : () -> RemoteConfigurationStorage {
    override fun invoke(): RemoteConfigurationStorage {
        SupercellId.weakContext?.get()?.let {
            return RemoteConfigurationStorage(it)
        }
        throw IllegalStateException("No context available")
    }
}
