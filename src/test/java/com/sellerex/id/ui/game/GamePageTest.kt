package com.sellerex.id.ui.game

import com.sellerex.id.ui.Social
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Logged in, with Bob as a friend who plays The Game. */
fun Social.friendWhoPlays() {
    val bob = server.addPlayer("bob@x.com", "Bob")
    server.connectGame("bob@x.com", "game")
    server.addPlayer("me@x.com", "Me")
    server.sendFriendRequestFrom("bob@x.com", "me@x.com")
    logIn()
    run("sdk createFriendRequest $bob \"\"", "wait 1000")
}

/** The Game's page as the player reaches it: a fresh window, the profile's Games tab, The Game. */
fun Social.openGamePage() {
    run("bridge closeWindow", "wait 500", "bridge openWindow \"\" \"\"", "wait 1500")
    tap("Games", 1000)
    tap("The Game", 1500)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class GamePageTest {
    @Test fun gameNotPlayedYetOpensItsStorePageAndRanksFriends() {
        val p = Social()
        // This game is another one: the player has not connected The Game, which Bob plays.
        p.run("config game other")
        p.friendWhoPlays()
        p.openGamePage()
        p.shows("Top friends in The Game", "Bob")
        p.host.find("gameButton").performClick()
        assertEquals("${p.server.baseUrl}/install/game", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Once the player has the game too, the button opens the game itself.
        p.server.connectGame("me@x.com", "game")
        p.openGamePage()
        p.host.find("gameButton").performClick()
        assertEquals("${p.server.baseUrl}/play/game", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }
}
