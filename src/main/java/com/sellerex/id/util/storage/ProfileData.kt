package com.sellerex.id.util.storage

import com.sellerex.id.model.IdProfile

// keeps the local profile changes separately from the stored or fetched profile
internal sealed class ProfileData {
    /**
     * Profile as read from the server.
     */
    data class FromServer(val fromServer: IdProfile, val local: IdProfile? = null) : ProfileData()

    /**
     * Profile as read from the persistent storage.
     */
    data class FromPersistentStorage(val fromPersistentStorage: IdProfile, val local: IdProfile? = null) : ProfileData()

    /**
     * A pending local edit takes precedence over the server or stored profile.
     */
    val profile: IdProfile
        get() = when(this) {
            is FromServer -> local ?: fromServer
            is FromPersistentStorage -> local ?: fromPersistentStorage
        }

    /**
     * This is null for profiles loaded from persistent storage, so callers can tell whether server
     * data has arrived.
     */
    val profileFromServer: IdProfile?
        get() = (this as? FromServer)?.fromServer

    /**
     * This keeps the variant and base profile. Passing null discards the local changes.
     */
    fun setLocal(profile: IdProfile?): ProfileData =
        when(this) {
            is FromServer -> copy(local = profile)
            is FromPersistentStorage -> copy(local = profile)
        }
}
