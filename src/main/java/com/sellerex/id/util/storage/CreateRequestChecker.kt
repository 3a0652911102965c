/*
 * Turns one account's entry in a map of per-account boolean results into true or a thrown
 * exception.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class CreateRequestChecker(private val account: IdSocialAccount) : (Map<IdSocialAccount, Either<Boolean, Exception>>) -> Boolean {
    override fun invoke(responses: Map<IdSocialAccount, Either<Boolean, Exception>>): Boolean {
        // The Left value is ignored, so Left(false) also returns true; a missing account throws a
        // generic ApiError.
        return when (val result = responses[account]) {
            is Either.Left -> true
            is Either.Right -> throw result.value
            else -> throw ApiError("generic")
        }
    }
}
