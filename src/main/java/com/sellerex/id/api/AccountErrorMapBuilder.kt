/*
 * Turns one exception into a map that gives each account in the fixed list that same exception as
 * a failure.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal class AccountErrorMapBuilder(
    private val accounts: List<IdSocialAccount>
) : (Exception) -> Map<IdSocialAccount, Either.Right<Exception>> {

    override fun invoke(error: Exception): Map<IdSocialAccount, Either.Right<Exception>> {
        // Duplicate accounts collapse to one key, and an empty list gives an empty map.
        return accounts.associateWith { Either.Right(error) }
    }
}
