/*
 * Checks the in-game invite panel. Two players become friends through a request each way and are
 * marked online in the game, then the panel, opened for session room-7, lists both. A single
 * inviteButton tap invites exactly one of them. After the panel is presented again, the invite-all
 * button reaches both, as the server's lastInvite records for each player.
 */
package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.ui.ingame.notification.overGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class InviteToPlayTest {
    @Test fun gameInvitesAnOnlineFriendThenAll() {
        val p = overGame()
        val friends = listOf("ann@x.com" to "Ann", "bob@x.com" to "Bob")
        for ((email, name) in friends) {
            val scid = p.server.addPlayer(email, name)
            p.server.sendFriendRequestFrom(email, "me@x.com")
            p.run("sdk createFriendRequest $scid \"\"", "wait 1000", "server setPresence $email game ONLINE", "wait 500")
        }
        p.run("sdk presentInviteToPlay session room-7", "wait 1500")
        p.shows("Ann", "Bob")
        p.tap("inviteButton", 1500)
        // Counting over both friends shows that exactly one got the invite, whichever one it was.
        assertEquals(1, friends.count { p.server.lastInvite(it.first) == "session room-7" })
        // Each invite closes the panel; the game opens it again.
        p.run("sdk presentInviteToPlay session room-7", "wait 1500")
        p.tap("invite_all_button", 1500)
        assertEquals(2, friends.count { p.server.lastInvite(it.first) == "session room-7" })
    }
}
