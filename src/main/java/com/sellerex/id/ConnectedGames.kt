/*
 * Turns the connected system ids in an IdInfo into IdConnectedGame objects and hands the array to
 * the delegate.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

private class ConnectedGames(private val expectedToken: String?) : (IdInfo) -> Unit {
    override fun invoke(info: IdInfo) {
        with(SupercellId) {
            // A reply is dropped when the current account's token differs from the one captured at
            // creation; two nulls count as a match.
            if (expectedToken == sharedServices.currentAccount?.scidToken) {
                delegate?.let {
                    val games = info.connectedSystems.map { id ->
                        IdConnectedGame(id)
                    }.toTypedArray()

                    it.connectedGames(games)
                }
            }
        }
    }
}
