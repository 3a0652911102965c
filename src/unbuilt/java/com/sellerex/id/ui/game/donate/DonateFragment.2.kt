package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.storage.DonateInProgress
import com.sellerex.id.util.storage.ShopData

private val divider = DividerRow()

internal fun List<Row>.addDividers(): List<Row> {
    val newList = mutableListOf<Row>()
    this.forEachIndexed { index, row ->
        if (index != 0 && row !is ErrorRow && newList.last() !is ErrorRow) {
            newList += divider
        }

        newList += row
    }

    return newList
}

/**
 * Dividers split rows into groups, so a row rounds its bottom corners when it ends the list or its
 * group.
 */
internal fun List<Row>.roundBottomCorners(index: Int) =
    index == lastIndex || this[index + 1] != divider


internal fun List<Row>.roundTopCorners(index: Int) =
    index == 0 || this[index - 1] != divider

/**
 * The count goes negative when in-progress donations outnumber passes, and that counts as none.
 */
internal fun ShopData.canDonate(game: String): Boolean = passesToDonate(game) > 0

internal fun ShopData.donationSentOrInProgress(game: String, scid: String): Boolean =
    (shopItems.left as IdShopItems?)?.donationsSent
        ?.firstOrNull { it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.donatedTo == scid } != null
            || donateInProgress.firstOrNull { it.game == game && it.type == IdShopItem.Type.SEASON_PASS && it.scid == scid } != null

// Donatable season passes in the inventory minus donations still in progress; 0 while the inventory is unknown
internal fun ShopData.passesToDonate(game: String): Int = (shopItems.left as IdShopItems?)?.inventory?.let { inventory ->
    inventory.count {
        it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS && it.canDonate
    } - donateInProgress.count { it.game == game && it.type == IdShopItem.Type.SEASON_PASS }
} ?: 0
