/*
 * Wraps each connected system from the loaded info in an IdConnectedGame and hands the resulting
 * array to the delegate.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

internal class ConnectedSystemsLoaded(
    private val scidToken: String
) : (IdInfo) -> Unit {
    override fun invoke(result: IdInfo) {
        onConnectedSystems(result)
    }

    private fun onConnectedSystems(info: IdInfo) {
        // Skipped when another account has become current since the request.
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.connectedGames(info.connectedSystems.map { IdConnectedGame(it) }.toTypedArray())
        }
    }
}
