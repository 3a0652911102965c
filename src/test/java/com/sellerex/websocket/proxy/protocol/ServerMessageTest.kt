/*
 * Builds a ServerMessage holding a presence payload, serializes it to bytes and parses it back,
 * checking that the data case, sequence number and nested status survive.
 */
package com.sellerex.websocket.proxy.protocol

import com.sellerex.websocket.proxy.protocol.presence.AppStatus
import com.sellerex.websocket.proxy.protocol.presence.Presence
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import com.sellerex.websocket.proxy.protocol.presence.PresenceStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class ServerMessageTest {
    // The websocket client reads each binary frame with ServerMessage.parseFrom and switches on its data case.
    @Test fun presenceFrameKeepsItsCaseAndFields() {
        val status = AppStatus.newBuilder().setApplication("game-prod").setStatus(PresenceStatus.STATUS_IN_OPEN_WORLD).build()
        val presence = PresenceMessage.newBuilder().addPresences(Presence.newBuilder().addStatus(status).build()).build()
        // Sequence number 7 is nonzero, so a parse that dropped the field would read 0 instead and
        // fail.
        val bytes = ServerMessage.newBuilder().setSequenceNumber(7).setPresence(presence).build().toByteArray()

        val parsed = ServerMessage.parseFrom(bytes)
        assertEquals(ServerMessage.DataCase.PRESENCE, parsed.dataCase)
        assertEquals(7, parsed.sequenceNumber)
        // single() throws unless exactly one presence with exactly one status came back, so lost
        // or duplicated entries fail too.
        val app = parsed.presence.presencesList.single().statusList.single()
        assertEquals("game-prod", app.application)
        assertEquals(PresenceStatus.STATUS_IN_OPEN_WORLD, app.status)
    }
}
