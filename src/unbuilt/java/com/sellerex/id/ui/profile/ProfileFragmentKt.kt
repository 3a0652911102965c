/*
 * A shop-data extension that counts owned season passes usable in the games that remote
 * configuration enables.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.storage.ShopData

/**
 * Yields 0 when left or its inventory is null, or when the config list is absent and so treated as
 * empty.
 */
fun ShopData.countPasses() =
        SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS).orEmpty().let { applications ->
            shopItems.left?.inventory?.count { inventoryItem ->
                inventoryItem.type == IdShopItem.Type.SEASON_PASS &&
                        inventoryItem.applications.any { it in applications }
            } ?: 0
        }
