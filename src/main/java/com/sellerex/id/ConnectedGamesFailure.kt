/*
 * Tells the delegate that loading connected games failed, if the requesting account's token is
 * still current.
 */
package com.sellerex.id

internal class ConnectedGamesFailure(
    private val scidToken: String
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        onConnectedGamesError(it)
    }

    private fun onConnectedGamesError(it: Exception) {
        if (scidToken == SupercellId.sharedServices.currentAccount?.scidToken) {
            SupercellId.delegate?.connectedGamesFailed()
        }
    }
}
