/*
 * Reports a failed shop item claim to the delegate with a null claim token and the normalized
 * error's in-game key.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class ClaimShopItemFailure(
    private val scidToken: String,
    private val shopItemId: String
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        onClaimShopItemFailed(it)
    }

    private fun onClaimShopItemFailed(it: Exception) {
        // The token captured at request time must still match the current account, so a late
        // failure is never reported for a different account.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            val error = NormalizedError.from(it)
            SupercellId.delegate?.claimShopItemResult(shopItemId, null, error.ingameKey)
        }
    }
}
