/*
 * Combines several per-account boolean result maps into a single map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.util.Either

internal object BooleanResultMerger :
    (List<Map<IdSocialAccount, Either<Boolean, Exception>>>) -> Map<IdSocialAccount, Either<Boolean, Exception>> {

    override fun invoke(data: List<Map<IdSocialAccount, Either<Boolean, Exception>>>): Map<IdSocialAccount, Either<Boolean, Exception>> {
        // When two maps hold the same account, the later map's entry wins. An empty list makes
        // reduce throw.
        return data.reduce { acc, next -> acc + next }
    }
}
