package com.sellerex.id.ui.ingame

import com.sellerex.id.ui.Social
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class IngameTest {
    @Test fun overlayCardsAndPanels() {
        val p = Social()
        p.server.addPlayer("ann@x.com", "Ann")
        p.logIn()
        p.run("bridge closeWindow", "wait 500"); println(p.host.texts())
        p.run("server sendFriendRequestFrom ann@x.com me@x.com", "wait 1500"); println(p.host.texts())
        p.run("server sendInviteToPlay ann@x.com me@x.com game", "wait 1500"); println(p.host.texts())
        p.run("server sendGift ann@x.com me@x.com pass game", "wait 1500"); println(p.host.texts())
        p.run("sdk showMuteInvites", "wait 500"); println(p.host.texts())
        p.run("bridge openWindow friend-requests \"\"", "wait 1500"); println(p.host.texts())
        p.run("bridge closeWindow", "wait 500")
        p.run("bridge openWindow add-friends \"\"", "wait 1500"); println(p.host.texts())
    }
}
