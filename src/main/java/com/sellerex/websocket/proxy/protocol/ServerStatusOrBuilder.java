/*
 * Read-only accessors shared by a ServerStatus message and its builder: a status code plus error
 * text.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface ServerStatusOrBuilder extends MessageLiteOrBuilder {
    /**
     * Numeric form of the status code, as carried on the wire.
     */
    int getCodeValue();

    ServerStatus.StatusCode getCode();

    String getErrorString();

    /**
     * Same error text as UTF-8 bytes.
     */
    ByteString getErrorStringBytes();
}
