/*
 * Turns one exception into a map that gives every account the same Right-wrapped error; an empty
 * account list yields an empty map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class ErrorPerAccountMapper(private val accounts: List<IdSocialAccount>) : Function1<Exception, Map<IdSocialAccount, Either.Right<Exception>>> {
    override fun invoke(error: Exception): Map<IdSocialAccount, Either.Right<Exception>> {
        return accounts.associateWith { Either.Right(error) }
    }
}
