/*
 * Pulls one account's profile out of a map of per-account results, and can be passed wherever a
 * map-to-profile function is expected.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class AcceptedProfileExtractor(private val account: IdSocialAccount) : (Map<IdSocialAccount, Either<IdPublicProfile, Exception>>) -> IdPublicProfile {
    override fun invoke(allResponses: Map<IdSocialAccount, Either<IdPublicProfile, Exception>>): IdPublicProfile {
        // An account missing from the map yields null, which falls to the else branch and throws a
        // generic ApiError.
        return when (val result = allResponses[account]) {
            is Either.Left -> result.value
            is Either.Right -> throw result.value
            else -> throw ApiError("generic")
        }
    }
}
