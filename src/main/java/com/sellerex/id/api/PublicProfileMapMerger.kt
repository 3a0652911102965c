/*
 * Combines several per-account maps of profile-or-error results into a single map keyed by
 * account.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object PublicProfileMapMerger :
    (List<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>>) -> Map<IdSocialAccount, Either<IdPublicProfile, Exception>> {

    override fun invoke(data: List<Map<IdSocialAccount, Either<IdPublicProfile, Exception>>>): Map<IdSocialAccount, Either<IdPublicProfile, Exception>> {
        // When two maps hold the same account, the later map's entry wins. An empty list makes
        // reduce throw instead of returning an empty map.
        return data.reduce { acc, result -> acc + result }
    }
}
