package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigurationKey
import com.sellerex.id.util.storage.ShopData

/**
 * Counts season passes linked to any app in the SHOW_GAME_PASS list. A missing list or inventory
 * gives 0.
 */
fun ShopData.countPasses(): Int
    = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS).orEmpty().let { gamePassApps ->
        shopItems.left?.inventory?.count {
            it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { application ->
                application in gamePassApps
            }
        } ?: 0
    }
