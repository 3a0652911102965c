/*
 * Orders connected systems alphabetically by their comparableName, ignoring letter case.
 */
package com.sellerex.id.ui.publicprofile

import com.sellerex.id.model.IdConnectedSystem

internal object SystemNameComparator : Comparator<IdConnectedSystem> {

    override fun compare(p1: IdConnectedSystem, p2: IdConnectedSystem): Int {
        val p1Name = p1.comparableName
        val p2Name = p2.comparableName

        // Because case is ignored, "abc" and "ABC" compare as equal and return 0.
        return p1Name.compareTo(p2Name, ignoreCase = true)
    }

}
