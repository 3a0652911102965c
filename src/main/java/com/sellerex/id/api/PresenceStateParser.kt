/*
 * Decodes a binary presence snapshot into a map from each social account to its per-app presence
 * status. PresenceMessage.parseFrom reads the message from the given stream.
 * IdPresenceStatus.parse then turns the message's presences list into the nested map.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdApp
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import java.io.InputStream

internal class PresenceStateParser : Function1<InputStream, Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>>> {

	companion object {
		val instance = PresenceStateParser()
	}
	override operator fun invoke(stream: InputStream): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> {
		val message = PresenceMessage.parseFrom(stream)
		return IdPresenceStatus.parse(message.presencesList)
	}
}
