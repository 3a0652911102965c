/*
 * Combines a game's static system metadata with the player's optional connected-system data;
 * player fields are null when the game is not connected.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId

/*
 * Provides information to client about the status of the game/game system
 */
data class IdGame(
    val name: String,
    val system : IdSystem,
    private val connectedSystem : IdConnectedSystem?
) {

    // status
    val isConnected = connectedSystem != null
    val username = connectedSystem?.username
    val progress = connectedSystem?.progress
    val score = connectedSystem?.score

    // meta
    val season = system.season
    val seasonPassActive = connectedSystem?.seasonPassActive
    val seasonPassDeepLink = system.seasonPassDeepLink
    val deepLink = system.deepLink
    val appStoreLink = system.appStoreLink
    val analyticsName: String
        get() = system.analyticsName
    val comparableName: String
        get() = system.comparableName

    /**
     * True only while the system is flagged new, the player has not connected it, and its name is
     * absent from the seen-new-games set; missing client state or a null set counts as unseen.
     */
    fun isNew(): Boolean {
        val seenGames = SupercellId.sharedServices.clientState.state
        return system.isNew && connectedSystem == null &&
            (seenGames == null || seenGames.seenNewGames?.contains(name) != true)
    }
}
