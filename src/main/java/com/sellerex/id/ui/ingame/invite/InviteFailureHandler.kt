/*
 * Reports an invite-to-play failure for the account list given at construction.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount

internal class InviteFailureHandler(private val accounts: List<IdSocialAccount>) {
    fun onInviteError(fragment: IngameInviteToPlayFragment, e: java.lang.Exception) {
        // Each error reports the whole stored account list.
        SupercellId.inviteToPlayFailed(accounts)
    }
}
