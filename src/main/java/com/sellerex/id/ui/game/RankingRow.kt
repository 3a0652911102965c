package com.sellerex.id.ui.game

import com.sellerex.id.util.Row

/**
 * A row of the game page's friends ranking: a friend or the player's own entry.
 */
interface RankingRow : Row {
    val name: String?
    val score: Int?
    val tag: String?
}
