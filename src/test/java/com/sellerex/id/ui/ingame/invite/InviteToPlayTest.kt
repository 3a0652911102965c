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
    @Test fun gameInvitesAnOnlineFriend() {
        val p = overGame()
        val ann = p.server.addPlayer("ann@x.com", "Ann")
        p.server.sendFriendRequestFrom("ann@x.com", "me@x.com")
        p.run("sdk createFriendRequest $ann \"\"", "wait 1000", "server setPresence ann@x.com game ONLINE", "wait 500")
        p.run("sdk presentInviteToPlay session room-7", "wait 1500")
        p.shows("Ann")
        p.tap("inviteButton", 1500)
        assertEquals("session room-7", p.server.lastInvite("ann@x.com"))
    }
}
