/*
 * Shapes row lists for display and narrows shop data to season passes for one game. addDividers
 * places one shared divider row between neighbours unless either is an error row, and the corner
 * helpers then compare each row's neighbours against that divider to decide rounded top or bottom
 * corners. The filterPasses overloads build on each other, from item lists through item groups up
 * to stored shop data.
 */
@file:JvmName("GameFragmentKt")

package com.sellerex.id.ui.game

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.storage.ShopData

private val divider = DividerRow()

internal fun List<Row>.addDividers(): List<Row> {
    val result = mutableListOf<Row>()
    // For example, rows A, B, Error, C become A, divider, B, Error, C.
    forEachIndexed { index, row ->
        if (index != 0 &&
            row !is ErrorRow && result.last() !is ErrorRow
        ) {
            result.add(divider)
        }
        result.add(row)
    }
    return result
}


fun List<Row>.roundTopCorners(index: Int) = index == 0 || this[index - 1] != divider

fun List<Row>.roundBottomCorners(index: Int) = index == size - 1 || this[index + 1] != divider

fun List<IdShopItem>.filterPasses(game: String): List<IdShopItem> {
    return filter { it.applications.contains(game) && it.type == IdShopItem.Type.SEASON_PASS }
}

fun IdShopItems.filterPasses(game: String): IdShopItems {
    return IdShopItems(
        inventory.filterPasses(game),
        donationsSent.filterPasses(game),
        donationsReceived.filterPasses(game),
        claimsInProgress.filterPasses(game)
    )
}

fun ShopData.filterPasses(game: String): ShopData {
    val donateInProgress = donateInProgress.filter { it.game == game && it.type == IdShopItem.Type.SEASON_PASS }
    // Only the Left items are filtered, and a Right value is rewrapped unchanged.
    return copy(
        shopItems = when (val items = shopItems) {
            is Either.Left -> Either.Left(items.value.filterPasses(game))
            is Either.Right -> Either.Right(items.value)
        },
        donateInProgress = donateInProgress.toSet()
    )
}
