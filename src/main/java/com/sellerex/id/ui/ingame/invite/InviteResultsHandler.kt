/*
 * Finds the accounts whose invite result holds an exception and reports them together as failed
 * invites to play.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object InviteResultsHandler {
    fun handleInviteResults(fragment: IngameInviteToPlayFragment, results: Map<IdSocialAccount, Either<Boolean, Exception>>) {
        // An entry counts as failed when its right side is non-null; for example, {a: left true,
        // b: right error} keeps only b.
        val failedInvites = results.filterValues { it.right != null }

        // Nothing is reported when the map is empty or no entry failed.
        if (failedInvites.isNotEmpty()) {
            SupercellId.inviteToPlayFailed(failedInvites.keys)
        }
    }
}
