/*
 * Holds one pending shop claim: its id, product and claim token.
 */
package com.sellerex.id

data class IdShopClaimInProgress(
    val id: String,
    val productId: String,
    val claimToken: String
)
