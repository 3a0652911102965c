/*
 * Read interface shared by the message and its builder; adds nothing.
 */
package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.MessageLiteOrBuilder;

public interface FriendRequestSenderOrBuilder extends MessageLiteOrBuilder {
}
