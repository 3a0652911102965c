/*
 * Drives the chat over a game: a message the server posts to feed1 shows with its sender's name,
 * and a message typed and sent from the chat view reaches the server after it.
 */
package com.sellerex.id.ui.ingamechat

import com.sellerex.id.ui.ingame.notification.overGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ChatTest {
    @Test fun readsAndSendsMessages() {
        val p = overGame()
        p.run("sdk presentChat feed1", "wait 1000", "server sendChatMessage ann@x.com feed1 \"Hi there\"", "wait 1500")
        p.shows("Ann", "Hi there")
        p.run("type editMessageView Hello Ann")
        p.tap("sendMessageButton", 1500)
        // The feed keeps arrival order, so the server's message comes first and the reply second.
        assertEquals(listOf("Hi there", "Hello Ann"), p.server.feedMessages("feed1"))
        p.shows("Hello Ann")
    }
}
