/*
 * Supplies a do-nothing function over nullable presence maps, for wherever a presence callback is
 * required but updates should be discarded.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount

internal object EmptyPresencesListener : (Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) -> Unit {
    override fun invoke(p1: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) = ignorePresences(p1)
    fun ignorePresences(newPresences: Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>?) {}
}
