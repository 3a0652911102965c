package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

private val divider = DividerRow()

/**
 * Puts the one shared divider only between rows: [a, b, c] gives [a, divider, b, divider, c], and
 * an empty list stays empty.
 */
private fun addDividers(list: List<Row>): List<Row> {
    val finalRows = mutableListOf<Row>()
    for (index in list.indices) {
        if (index == 0) {
            finalRows += list[index]
        } else {
            finalRows += divider
            finalRows += list[index]
        }
    }
    return finalRows
}

/**
 * Falls back to the raw game id when no English string exists.
 */
val IdConnectedSystem.analyticsName: String
    get() = SupercellId.sharedServices.localAssets.instantDefaultEnglishString("game_name_${this.game}") ?: this.game

val IdConnectedSystem.comparableName: String
    get() = SupercellId.sharedServices.localAssets.instantString("game_name_${this.game}") ?: ""
