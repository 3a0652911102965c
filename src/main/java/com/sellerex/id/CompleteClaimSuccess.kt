/*
 * Reports a completed claim to the delegate with a null error key, only while the requesting token
 * still matches the current account.
 */
package com.sellerex.id

internal class CompleteClaimSuccess(
    private val scidToken: String,
    private val shopItemId: String
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        onCompleteClaimResult(result)
    }

    private fun onCompleteClaimResult(ok: Boolean) {
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.completeClaimShopItemResult(shopItemId, null)
        }
    }
}
