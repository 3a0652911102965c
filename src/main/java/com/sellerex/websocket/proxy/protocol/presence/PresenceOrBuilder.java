/*
 * Read interface of Presence and its builder; declares no members itself.
 */
package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PresenceOrBuilder extends MessageLiteOrBuilder {
}
