/*
 * Reports a successful shop item claim to the delegate with the returned claim token and a null
 * error key.
 */
package com.sellerex.id

import com.sellerex.id.model.IdShopItem

internal class ClaimShopItemSuccess(
    private val scidToken: String,
    private val shopItemId: String
) : (IdShopItem) -> Unit {
    override fun invoke(result: IdShopItem) {
        onShopItemClaimed(result)
    }

    private fun onShopItemClaimed(it: IdShopItem) {
        // Dropped when the current account's token differs from the one that made the request.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.claimShopItemResult(shopItemId, it.claimToken, null)
        }
    }
}
