/*
 * Reports a failed claim completion to the delegate, passing the normalized error's in-game key
 * for the shop item.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class CompleteClaimFailure(
    private val scidToken: String,
    private val shopItemId: String
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        onCompleteClaimFailed(it)
    }

    private fun onCompleteClaimFailed(it: Exception) {
        // Results for an account that is no longer current are discarded rather than delivered.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.completeClaimShopItemResult(shopItemId, NormalizedError.from(it).ingameKey)
        }
    }
}
