/*
 * Walks one logged-in session through the in-game overlays. With the window closed, the player
 * online and notifications allowed, server lines trigger a friend-request card and a play invite,
 * and Accept on the invite makes the two players friends. Script lines then show the mute-invites
 * and error popups, open the friend-requests and add-friends windows, and finally open a chat
 * feed. Each step waits for its overlay before shows checks the texts.
 */
package com.sellerex.id.ui.ingame

import com.sellerex.id.ui.Social
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class IngameTest {
    @Test fun overlayCardsPopupsAndPanelsOverTheGame() {
        val p = Social()
        p.server.addPlayer("ann@x.com", "Ann")
        p.server.addPlayer("bob@x.com", "Bob")
        p.logIn()
        p.run("bridge closeWindow", "sdk setOnline true", "bridge setNotificationsAllowed true", "wait 1000")
        p.run("server sendFriendRequestFrom ann@x.com me@x.com", "wait 1500")
        p.shows("Ann wants to be your friend")
        p.run("server sendInviteToPlay ann@x.com me@x.com game", "wait 1500")
        p.shows("Ann invites you to play", "Play")
        p.tap("Accept", 1500)
        p.shows("You and Ann are now friends")
        p.run("sdk showMuteInvites", "wait 500")
        p.shows("Mute invites")
        p.tap("Mute", 500)
        // After Mute, the popup's title is no longer among the visible texts.
        assertFalse(p.host.texts().contains("Mute invites"))
        p.run("sdk showErrorPopup boom", "wait 500")
        p.shows("Something went wrong")
        p.tap("OK", 500)
        // The second player was added before login, so the request reaches the friend-requests
        // window it opens.
        p.run("server sendFriendRequestFrom bob@x.com me@x.com", "bridge openWindow friend-requests \"\"", "wait 1500")
        p.shows("Friend requests", "Bob")
        p.tap("Confirm", 1500)
        p.shows("No new friend requests")
        p.run("bridge closeWindow", "wait 500", "bridge openWindow add-friends \"\"", "wait 1500")
        p.shows("Add friends", "Share invite")
        p.run("bridge closeWindow", "wait 500", "sdk presentChat feed1", "wait 1500")
        p.shows("Send")
    }
}
