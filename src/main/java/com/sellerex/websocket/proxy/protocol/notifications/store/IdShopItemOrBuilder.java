/*
 * Common read type of the message and its builder, without members.
 */
package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.MessageLiteOrBuilder;

public interface IdShopItemOrBuilder extends MessageLiteOrBuilder {
}
