/*
 * Flattens nested results and keeps only the SharedProfile values, indexed by scid; for a
 * duplicate scid the last one wins.
 */
package com.sellerex.id.api

import com.sellerex.id.util.Either

internal object ProfileMapper : (List<List<Either<SharedProfile, ApiError>>>) -> Map<String, SharedProfile> {
    override fun invoke(result: List<List<Either<SharedProfile, ApiError>>>): Map<String, SharedProfile> {
        return result.flatten().mapNotNull { it.left }.associateBy { it.scid }
    }
}
