/*
 * Holds the game, item type and scid of a donation that is still in progress; equality compares
 * all three.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.model.IdShopItem

data class DonateInProgress(
    val game: String,
    val type: IdShopItem.Type,
    val scid: String
)
